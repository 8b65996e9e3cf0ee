package br.com.lorvidor.rd.parkingplus.core.api;

/**
 * A named, typed property that reports whether it is present and yields its value.
 */
public interface PropertyKey<T> {
    String name();
    
    boolean isPresent();
    
    T value();
}
