/*
 * Produces typed PropertyKey objects whose values are resolved once, when each key is constructed,
 * through Spring's embedded value resolver. Each Key builds a placeholder of the form
 * "${name:default}", so an unset property falls back to the default text. Subclasses parse that
 * raw text into a String, boolean, Long, Double or comma-separated list of Long. Keys can only be
 * built after Spring has called setEmbeddedValueResolver, because the Key constructor uses the
 * resolver field.
 */
package br.com.lorvidor.rd.parkingplus.core.spring;

import br.com.lorvidor.rd.parkingplus.core.api.PropertyKey;
import br.com.lorvidor.rd.parkingplus.core.api.PropertyKeyResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.context.EmbeddedValueResolverAware;
import org.springframework.stereotype.Component;
import org.springframework.util.StringValueResolver;

/**
 * Implementação da Spring para {@link PropertyKeyResolver}, que faz a consulta de variáveis
 * nos arquivos propertie do projeto.
 * <p>
 * Injete uma instância desta classe na mesma para resolver as propriedades de um projeto.
 * </p>
 */
@Component
public class SpringPropertyKeyResolver implements EmbeddedValueResolverAware, PropertyKeyResolver {

	/**
	 * Stays null until Spring calls the setter; a resolve call made before that fails with
	 * NullPointerException while the key is being built.
	 */
	private StringValueResolver resolver;
	
	@Override
	public void setEmbeddedValueResolver(StringValueResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public PropertyKey<String> resolve(String name, String defaultValue) {
		return new StringKey(name, defaultValue);
	}

	@Override
	public PropertyKey<Boolean> resolve(String name, boolean defaultValue) {
		return new BooleanKey(name, defaultValue);
	}

	@Override
	public PropertyKey<Long> resolve(String name, Long defaultValue) {
		return new LongKey(name, defaultValue);
	}
	
	@Override
	public PropertyKey<Double> resolve(String name, Double defaultValue) {
		return new DoubleKey(name, defaultValue);
	}

	@Override
	public PropertyKey<List<Long>> resolveListOfLong(String name) {
		return new LongListKey(name);
	}
	
	private abstract class Key<T> implements PropertyKey<T>{
		
		protected final String rawValue;
		
		private final String name;
		private final String rawDefaultValue;
		
		protected Key(String name, String rawDefaultValue) {
			this.name = name;
			this.rawDefaultValue = rawDefaultValue;
			// For example, name "a.b" with default "true" resolves "${a.b:true}". An empty default
			// gives "${x:}", which yields an empty string when x is unset.
			this.rawValue = resolver.resolveStringValue("${"+name+":"+rawDefaultValue+"}");
		}

		@Override
		public final String name() {
			return name;
		}
		
		@Override
		public boolean isPresent() {
			// An empty resolved string counts as absent, just like null.
			return rawValue != null && !rawValue.isEmpty();
		}

		@Override
		public final String toString() {
			return name + "=" + rawValue + " {default: " + rawDefaultValue + "}";
		}
	}
	
	private class StringKey extends Key<String>{

		public StringKey(String name, String defaultValue) {
			super(name, defaultValue);
		}
		
		@Override
		public String value() {
			return rawValue;
		}
	}
	
	private class BooleanKey extends Key<Boolean>{

		private final boolean booleanValue;
		
		public BooleanKey(String name, boolean defaultValue) {
			super(name, Boolean.toString(defaultValue));
			// parseBoolean returns true only for "true" in any letter case; any other text, such
			// as "yes", becomes false.
			this.booleanValue = Boolean.parseBoolean(rawValue);
		}
		
		@Override
		public Boolean value() {
			return booleanValue;
		}
	}
	
	private class LongKey extends Key<Long>{

		private final Long longValue;
		
		public LongKey(String name, Long defaultValue) {
			// A null default becomes an empty string, so an unset property leaves value() null.
			super(name, defaultValue == null ? "" : defaultValue.toString());
			// Non-numeric text such as "10s" makes parseLong throw NumberFormatException while the
			// key is being built.
			this.longValue = super.isPresent() ? Long.parseLong(rawValue) : null;
		}
		
		@Override
		public Long value() {
			return longValue;
		}
		
		@Override
		public boolean isPresent() {
			// A value of -1 is reported as not present, even though value() still returns -1.
			return super.isPresent() && longValue != null && longValue != -1;
		}
	}
	
	private class DoubleKey extends Key<Double> {

		private final Double value;

		public DoubleKey(String name, Double defaultValue) {
			super(name, defaultValue == null ? "" : defaultValue.toString());
			// An empty value leaves the result null; malformed text makes parseDouble throw
			// NumberFormatException.
			this.value = isPresent() ? Double.parseDouble(rawValue) : null;
		}

		@Override
		public Double value() {
			return value;
		}
	}    

	private abstract class ListKey<T> extends Key<List<T>>{
		
		protected List<T> listValue;
		
		protected ListKey(String name) {
			// The empty default means an unset property yields an empty list.
			super(name, "");
			
			if(rawValue == null || rawValue.isEmpty()) 
				this.listValue = Collections.emptyList();
			else {
				// For example, "5, 10 ,15" becomes [5, 10, 15] after trimming. split drops
				// trailing empty items, so "5,10," gives [5, 10]. An inner empty item, as in
				// "5,,10", makes parseLong throw.
				String[] items = rawValue.split(",");
				this.listValue = new ArrayList<>(items.length);
				for (String src : items)
					listValue.add(parse(src));
			}
		}
		
		protected abstract T parse(String src);
		
		@Override
		public final List<T> value() {
			// Each call wraps the list in a new read-only view, so callers cannot change the
			// parsed values.
			return Collections.unmodifiableList(listValue);
		}
	}
	
	private class LongListKey extends ListKey<Long>{

		public LongListKey(String name) {
			super(name);
		}
		
		@Override
		protected Long parse(String src) {
			return Long.parseLong(src.trim());
		}
	}
}
