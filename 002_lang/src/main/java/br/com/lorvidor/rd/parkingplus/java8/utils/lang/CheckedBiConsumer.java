package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Checked {@link java.util.function.BiConsumer}.
 * @param <A> The first operand type.
 * @param <B> The second operand type.
 * @param <E> The exception type.
 */
@FunctionalInterface
public interface CheckedBiConsumer<A, B, E extends Throwable> {

    /**
     * The throwing operation.
     * @param a The first operand.
     * @param b The second operand.
     * @throws E Type of the thrown exception.
     */
    void accept(A a, B b) throws E;

}

/* EOF */
