package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Checked {@link java.util.function.Consumer}.
 * @param <T> The type of input parameter.
 */
@FunctionalInterface
public interface CheckedConsumer<T> {

    /**
     * The throwing operation.
     * @param x The given parameter.
     * @throws Exception The thrown exception.
     */
    void accept(T x) throws Exception;

}

/* EOF */
