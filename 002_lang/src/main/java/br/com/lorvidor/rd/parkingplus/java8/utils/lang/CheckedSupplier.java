package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Checked {@link java.util.function.Supplier}.
 * @param <T> The type of the supplied result.
 */
@FunctionalInterface
public interface CheckedSupplier<T> {

    /**
     * The throwing operation.
     * @return The computed result.
     * @throws Exception The thrown exception.
     */
    T get() throws Exception;

}

/* EOF */
