package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Wraps a {@link Supplier} that is evaluated only when {@link #toString()}
 * is invoked.
 */
public final class LazyToString {

    /**
     * Shortcut.
     * @param compute The {@link Supplier} of the {@link String}.
     * @return The {@link LazyToString} instance.
     */
    public static LazyToString lazyToString(Supplier<?> compute) {
        return new LazyToString(compute);
    }

    /**
     * Supplier of the message.
     */
    private final Supplier<?> compute;

    /**
     * Ctor.
     * @param compute Supplier of the message.
     */
    public LazyToString(Supplier<?> compute) {
        // Fails at construction on a null supplier, not later in toString.
        this.compute = Objects.requireNonNull(compute);
    }

    @Override
    public String toString() {
        // Calls the supplier again on every toString, without caching; a null result throws
        // NullPointerException here.
        return compute.get().toString();
    }

}

/* EOF */
