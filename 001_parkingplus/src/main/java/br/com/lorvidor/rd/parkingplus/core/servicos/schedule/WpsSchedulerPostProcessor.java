/*
 * Creates thread-pool task schedulers for every class annotated with EnableWpsScheduling while
 * bean definitions are registered, then, once the context is refreshed, schedules that class's
 * configured methods on those pools. Registration adds one ThreadPoolTaskScheduler per entry of
 * pools(), sized by that entry. The refresh phase checks a global switch and a per-group switch
 * through GroupScheduleParser and finds the pools again by name. It then walks the bean's methods
 * with MethodInspector, which submits each enabled method wrapped in MeteredMethodRunnable. The
 * two phases are tied only by the names from schedulerNameOf, so both must keep producing the same
 * names.
 */
package br.com.lorvidor.rd.parkingplus.core.servicos.schedule;

import br.com.lorvidor.rd.parkingplus.core.annotation.schedule.EnableWpsScheduling;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyKey;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyKeyResolver;
import br.com.lorvidor.rd.parkingplus.core.otel.OTel;
import br.com.lorvidor.rd.parkingplus.core.spring.SpringPropertyKeyResolver;
import br.com.lorvidor.rd.parkingplus.core.spring.SpringRegistryUtils;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.metrics.DoubleHistogram;
import io.opentelemetry.api.metrics.LongCounter;
import io.opentelemetry.api.metrics.LongUpDownCounter;
import io.opentelemetry.api.metrics.Meter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * <p>Registra automaticamente as anotações para fazer o agendamento de métodos.</p>
 */
@Component
public class WpsSchedulerPostProcessor implements BeanDefinitionRegistryPostProcessor, ApplicationListener<ContextRefreshedEvent> {
	/**
	 * Meter and instruments are static, created once at class load from GlobalOpenTelemetry, and
	 * shared by every inspector and runnable.
	 */
	private static final Meter meter = GlobalOpenTelemetry.getMeter("wps-scheduler");
	private static final LongCounter enabledSchedulersCount = meter.counterBuilder("wps.scheduler.enabled.count")
			.setDescription("Quantidade de schedulers ativados nesta instância")
			.setUnit("{schedulers}")
			.build();

	/**
	 * Incremented when a run starts and decremented in its finally block, so it reads as the
	 * number of jobs executing right now.
	 */
	private static final LongUpDownCounter runningSchedulersCount = meter.upDownCounterBuilder("wps.scheduler.running.count")
			.setDescription("Quantidade de schedulers sendo executados neste momento")
			.setUnit("{schedulers}")
			.build();

	private static final LongCounter executedJobsCount = meter.counterBuilder("wps.scheduler.executed.count")
			.setDescription("Total de jobs executados")
			.setUnit("{schedulers}")
			.build();

	private static final LongCounter errorsCount = meter.counterBuilder("wps.scheduler.errors.count")
			.setDescription("Total de erros em jobs")
			.setUnit("{errors}")
			.build();

	/**
	 * Records each run's duration as elapsed nanoseconds divided by 1,000,000.0; for example,
	 * 2,500,000 ns is recorded as 2.5.
	 */
	private static final DoubleHistogram durationHistogram = meter.histogramBuilder("wps.scheduler.execution.time")
			.setDescription("Duração em milissegundos de cada execução")
			.setUnit("ms")
			.build();

	private static final AttributeKey<String> keyGroup = AttributeKey.stringKey("wps_scheduler_group");
	private static final AttributeKey<String> keyMethod = AttributeKey.stringKey("wps_scheduler_method");

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * The naming rule that links registration to lookup; for example, group "billing" at index 1
	 * gives "billing-scheduler-1".
	 */
	private static String schedulerNameOf(EnableWpsScheduling group, int index) {
		return group.groupName() + "-scheduler-" + index;
	}
	
	@Override
	public void postProcessBeanDefinitionRegistry(final BeanDefinitionRegistry registry) throws BeansException {
		logger.trace("Avaliando definições de beans");
		for (String definitionName : registry.getBeanDefinitionNames()) {
			// Returns null when the definition has no class name or the class cannot be loaded;
			// such definitions are skipped. The annotation is read from the declared class here,
			// not from any proxy.
			Class<?> beanClass = SpringRegistryUtils.classOfBeanDefinition(registry.getBeanDefinition(definitionName));
			if(beanClass == null) {
				logger.debug("Bean sem classe definida, ignorando: " + definitionName);
				continue;
			}
			
			EnableWpsScheduling enabled = beanClass.getAnnotation(EnableWpsScheduling.class);
			if(enabled == null) {
				logger.trace("Bean sem anotação, ignorando: " + definitionName);
				continue;
			}
			
			logger.debug("Bean anotado encontrado: " + definitionName);
			
			// Only index 0 is checked. If it already exists, the whole group is treated as
			// registered, so a second bean with the same groupName reuses the first bean's pools
			// and its own pools() values are ignored.
			String schedulerName0 = schedulerNameOf(enabled, 0);
			if(registry.containsBeanDefinition(schedulerName0)) {
				logger.trace("Scheduler já existente, ignorando: " + schedulerName0);
				continue;
			}
			
			// An empty pools() registers no scheduler. Any later affinity lookup then fails with
			// IndexOutOfBoundsException, which doWith catches.
			for (int i = 0; i < enabled.pools().length; i++) {
				String schedulerName = schedulerNameOf(enabled, i);
				int size = enabled.pools()[i];
				
				BeanDefinition schedulerDefinition = BeanDefinitionBuilder.genericBeanDefinition(ThreadPoolTaskScheduler.class)
						.addPropertyValue("poolSize", size)
						.getBeanDefinition();
				registry.registerBeanDefinition(schedulerName, schedulerDefinition);
				logger.debug("Scheduler criado (size: " + size + "): " + schedulerName);
			}
		}
		logger.trace("Todos as definições de beans foram processadas");
	}
	
	@Override
	public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException {
		//NADA
	}
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		logger.trace("Avaliando beans");
		
		// Nothing records that scheduling already happened, so each ContextRefreshedEvent this
		// listener receives repeats the whole pass and schedules the methods again.
		final ApplicationContext context = event.getApplicationContext();
		
		final PropertyKeyResolver keyResolver = context.getBean(SpringPropertyKeyResolver.class);
		
		// The global switch is checked before any group; when it is false, nothing in this
		// instance is scheduled.
		PropertyKey<Boolean> globalEnable = GroupScheduleParser.checkGlobalEnable(keyResolver);
		if(!globalEnable.value()) {
			logger.warn("TODOS OS Schedulers DESATIVADOS nesta instância: {}", globalEnable);
			return;
		}
		
		final Map<String, Object> targetbeans = context.getBeansWithAnnotation(EnableWpsScheduling.class);
		for (Object bean : targetbeans.values()) {
			// The map can hold proxies, so the annotation and methods are read from the underlying
			// target class.
			Class<?> targetClass = AopUtils.getTargetClass(bean);
			EnableWpsScheduling group = targetClass.getAnnotation(EnableWpsScheduling.class);
			logger.trace("Avaliando bean (grupo: " + group.groupName() + ") " + targetClass.getName());
			
			GroupScheduleParser config = new GroupScheduleParser(keyResolver, group);
			
			if(!config.getAtivar().value()) {
				logger.warn(String.format("Grupo de schedulers desativado: %s (%s)", group.groupName(), config.getAtivar()));
				continue;
			}
			
			// The pools must have been registered under the same names in
			// postProcessBeanDefinitionRegistry; getBean throws if one is missing.
			List<TaskScheduler> schedulers = findSchedulers(context, group);
			// Spring's doWithMethods also visits methods inherited from superclasses, so annotated
			// inherited methods are scheduled as well.
			ReflectionUtils.doWithMethods(targetClass, new MethodInspector(schedulers, config, bean));
		}
	}
	
	/**
	 * The list keeps the order of pools(), so a method's affinity value i selects pool i.
	 */
	private List<TaskScheduler> findSchedulers(ApplicationContext context, EnableWpsScheduling group) {
		List<TaskScheduler> results = new ArrayList<>(group.pools().length);
		for (int i = 0; i < group.pools().length; i++) {
			final TaskScheduler scheduler = context.getBean(schedulerNameOf(group, i), TaskScheduler.class);
			results.add(scheduler);
		}
		return results;
	}
	
	/**
	 * Callback invoked once per method of the target class; attrs carries the group name for the
	 * enabled-scheduler counter.
	 */
	private class MethodInspector implements ReflectionUtils.MethodCallback {
		private final List<TaskScheduler> schedulers;
		private final GroupScheduleParser group;
		private final Object bean;
		private final Attributes attrs;
		
		private MethodInspector(List<TaskScheduler> schedulers, GroupScheduleParser group, Object bean) {
			this.schedulers = schedulers;
			this.group = group;
			this.bean = bean;
			this.attrs = Attributes.of(keyGroup, group.name());
		}
		
		@Override
		public void doWith(Method method) throws IllegalArgumentException {
			String methodDesc = describe(method);
			try {
				logger.trace("Avaliando método " + methodDesc);
				ScheduledMethod config = group.tryParseMethod(method);
				
				// A null result means the method carries no schedule configuration.
				if(config == null) {
					logger.trace("Método " + methodDesc + " não possui agendamento");
					return;
				}
				
				logger.debug("Método com agendamento encontrado: " + methodDesc);
				logger.info(config.describeKeys());
				
				// A null trigger means the method has a schedule but its configuration switched it
				// off.
				Trigger trigger = config.getTriggerOrNull();
				if(trigger != null) { //Ligou
					Method actualMethod = resolveProxyMethod(bean, method);
					// An affinity outside the pool list throws IndexOutOfBoundsException, which is
					// caught below and causes only this method to be skipped.
					schedulers.get(config.getAffinity()).schedule(new MeteredMethodRunnable(bean, actualMethod, group.name()), trigger);
					enabledSchedulersCount.add(1, attrs);
					logger.info(String.format("Método agendado (%s)(pool: %d): %s", config.describeTrigger(), config.getAffinity(), methodDesc));
				}
				else /*Alguém desativou o método*/
					logger.warn("Método agendado desativado: " + methodDesc);
			}
			catch(IllegalArgumentException | IndexOutOfBoundsException ex) {
				// Only these two exception types are caught. The IllegalStateException from
				// resolveProxyMethod is not caught here and propagates out of doWith.
				logger.error("Dados inválidos ao processar método " + methodDesc + ", ignorando método", ex);
			}
		}
		
		private String describe(Method method) {
			return method.getDeclaringClass().getName() + "." + method.getName();
		}
		
		private Method resolveProxyMethod(Object bean, Method method) {
		    // A JDK proxy is not a subclass of the target, so a Method taken from the target class
		    // cannot be invoked on it. The same signature is therefore looked up on the proxy
		    // class, which keeps calls passing through the proxy. Other beans keep the original
		    // Method.
		    if (AopUtils.isJdkDynamicProxy(bean)) {
		        try {
		            return bean.getClass().getMethod(method.getName(), method.getParameterTypes());
		        } catch (NoSuchMethodException e) {
		            throw new IllegalStateException("Método anotado com @WpsScheduled não é acessível no proxy; Se o bean estiver sendo exposto como uma interface, garanta que o método também existe na interface.");
		        }
		    }
		    return method;
		}
	}

	/**
	 * Runnable handed to the scheduler; ScheduledMethodRunnable invokes the method on the target,
	 * and this subclass adds metrics around each run.
	 */
	private static class MeteredMethodRunnable extends ScheduledMethodRunnable {
		private final Attributes attrs;

		public MeteredMethodRunnable(Object target, Method method, String groupName) {
			super(target, method);
			this.attrs = Attributes.of(keyGroup, groupName, keyMethod, method.getName());
		}

		@Override
		public void run() {
			long start = System.nanoTime();
			// The counter is incremented before the call, so it counts every run that started,
			// including runs that fail.
			executedJobsCount.add(1, attrs);
			runningSchedulersCount.add(1, attrs);
			try {
				super.run();
			}
			catch(Exception ex) {
			    // Failures are counted with the exception class as an extra attribute and then
			    // rethrown, so the scheduler still sees the error.
			    errorsCount.add(1, attrsFor(ex));
			    throw ex;
			}
			finally {
				// The finally block runs on both success and failure, which keeps the running
				// counter balanced and records a duration for every run.
				runningSchedulersCount.add(-1, attrs);
				long elapsed = System.nanoTime() - start;
				double elapsedMillis = elapsed / 1_000_000.0;
				durationHistogram.record(elapsedMillis, attrs);
			}
		}
		
		/**
		 * Builds a copy of the base attributes with the exception class added; the shared attrs
		 * field itself is left unchanged.
		 */
		private Attributes attrsFor(Exception ex) {
			return attrs.toBuilder()
			        .put(OTel.Keys.EX_CLASS, ex.getClass().getName())
			        .build();
		}
	}	

}
