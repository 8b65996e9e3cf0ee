package br.com.lorvidor.rd.parkingplus.core.spring;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Classe utilitária para injeção do próprio bean.
 * <p>
 * As caracteristicas especiais dos métodos fazem parte do AOP do Spring,
 * deste modo para que possam funcionar, é necessário invocar o método através do proxy.
 * </p>
 * <p>
 * Quando uma classe é alvo de uma dessas caracteristicas, o Spring
 * cria um <i>proxy</i> desta mesma instância.<br>
 * Deste modo, ao invocar o próprio método de dentro da própria clase, 
 * você não irá para o mesmo através do <i>proxy</i>,
 * e com isso, as caracteristicas especiais irão ser ignoradas.<br>
 * </p>
 * <p>
 * Com essa classe, a própria instância obtida do contexto fica disponível em {@code self},
 * e deste modo, quaisquer chamadas para os devidos métodos
 * irão passar através do <i>proxy</i>. 
 * </p>
 * 
 * @param <T> Bean alvo
 */
public class SelfInjectedBean<T> {

	private final Class<T> clazz;
	@Autowired
	private ApplicationContext context;
    /**
     * Null until init runs, so it cannot be used in the constructor or in field initializers.
     */
    protected T self;
	
	protected SelfInjectedBean(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	@PostConstruct
	protected void init() {
		// Runs after the context is injected. getBean returns the proxied instance, and it needs
		// exactly one bean of type clazz.
		self = context.getBean(clazz);
	}
}
