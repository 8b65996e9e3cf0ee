package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Checked {@link java.util.function.Function}.
 * @param <T> Input parameter type.
 * @param <R> Output parameter type.
 */
@FunctionalInterface
public interface CheckedFunction<T, R> {

    /**
     * The throwing operation.
     * @param in The input parameter.
     * @return The resulting value.
     * @throws Exception The exception thrown by callback.
     */
    R apply(T in) throws Exception;

}

/* EOF */
