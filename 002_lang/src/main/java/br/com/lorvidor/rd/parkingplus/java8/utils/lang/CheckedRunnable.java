package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

/**
 * Checked {@link Runnable}.
 */
@FunctionalInterface
public interface CheckedRunnable {

    /**
     * The throwing runnable execution.
     * @throws Exception The thrown exception.
     */
    void run() throws Exception;

}

/* EOF */
