/*
 * Resolves one typed value from an ordered list of property keys. The constructor's main key
 * always comes first, and aliases follow in the order they are added. value returns the first
 * present key's value. When no key is present, value falls back to the main key's value.
 */
package br.com.lorvidor.rd.parkingplus.core.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PropertyChain<T> {
	
	private final List<PropertyKey<T>> aliases = new ArrayList<>();
	
	public PropertyChain(PropertyKey<T> main) {
		addAlias(main);
	}

	public void addAlias(PropertyKey<T> property) {
		aliases.add(Objects.requireNonNull(property));
	}
	
	public boolean isPresent() {
		for (final PropertyKey<T> prop : aliases) {
			if (prop.isPresent()) {
				return true;
			}
		}
		return false;
	}
	
	public T value() {
		if (aliases.isEmpty()) {
			throw new IllegalStateException();
		}
		for (final PropertyKey<T> prop : aliases) {
			if (prop.isPresent()) {
				return prop.value();
			}
		}
		// No key is present, so the main key, which is always first, decides the result.
		return aliases.get(0).value();
	}

	public List<PropertyKey<T>> getAliases() {
		return Collections.unmodifiableList(aliases);
	}
}
