package br.com.lorvidor.rd.parkingplus.core.api;

import java.util.List;

/**
 * Turns a property name and a default into a typed PropertyKey for strings, booleans, longs or
 * doubles, or into a key holding a list of longs with no default.
 */
public interface PropertyKeyResolver {
    public PropertyKey<String> resolve(String key, String defaultValue);
    public PropertyKey<Boolean> resolve(String key, boolean defaultValue);
    public PropertyKey<Long> resolve(String key, Long defaultValue);
    public PropertyKey<Double> resolve(String key, Double defaultValue);
    public PropertyKey<List<Long>> resolveListOfLong(String key);
}
