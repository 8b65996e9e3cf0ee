package br.com.lorvidor.rd.parkingplus.core.spring;

import org.springframework.beans.factory.config.BeanDefinition;

public final class SpringRegistryUtils {

	private SpringRegistryUtils() {}
	
	/**
	 * Tenta obter a classe de um {@link BeanDefinition}.
	 * <p>
	 * O nome da classe é obtido através do método {@link BeanDefinition#getBeanClassName()},
	 * que pode ser nulo; nesse caso, ou se {@link Class#forName(String)} não encontrar a classe,
	 * retorna {@code null}.
	 * </p>
	 * 
	 * @param definition de um bean
	 * @return a classe do bean, ou {@code null}, se a classe não for encontrada
	 */
	public static Class<?> classOfBeanDefinition(BeanDefinition definition) {
		try {
			String className = definition.getBeanClassName();
			if(className == null)
				return null;
			// Uses the loader of this class and runs the class's static initializers. A class not
			// found returns null.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
