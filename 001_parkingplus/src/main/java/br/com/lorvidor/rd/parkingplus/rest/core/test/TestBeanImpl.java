/*
 * Spring-managed SOAP endpoint that logs its own bean name, keeps the application context, then
 * logs the count and names of every bean definition once initialization finishes; its web service
 * operation only logs the given text. Spring calls setBeanName and setApplicationContext before
 * afterPropertiesSet, which this order relies on.
 */
package br.com.lorvidor.rd.parkingplus.rest.core.test;

import br.com.lorvidor.rd.parkingplus.core.test.TestBean;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Controller;

@WebService(endpointInterface = "br.com.lorvidor.rd.parkingplus.core.test.TestBean")
@Controller(value = "testBean")
public class TestBeanImpl implements TestBean, BeanNameAware, ApplicationContextAware, InitializingBean{

	private static final Logger log = LoggerFactory.getLogger(TestBeanImpl.class);
	private ApplicationContext applicationContext;


	@Override
	public void setBeanName(String name) {
		log.info("My bean name is:"+name);
	}

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// Read in afterPropertiesSet, which Spring invokes only after this setter, so the field is
		// set there.
		applicationContext = context;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		String[] beanNames = applicationContext.getBeanDefinitionNames();
		log.info("Found "+beanNames.length+" beans");
		for (String bn : beanNames){
			log.info("Bean encontrado:"+bn);
		}
	}
	
	
	@Override
	public void testWebservice(String echo) {
		// Logged at debug level only, so nothing appears when debug logging is off.
		log.debug(echo);
	}


}
