package br.com.lorvidor.rd.parkingplus.core.utils;

import java.util.Date;
import java.util.Objects;

/**
 * Implementa lógica para detecção de loops infinitos de erros em um consumer.
 *
 * Nem todas as exceções lançadas podem ser corrigidas quando um mesmo bean estiver
 * tentando processar/capturar alguma mensagem ou mesmo efetuar alguma operação
 * atrelada a banco, comando (websocket) ou transação.
 *
 * Neste caso, {@link ErrorLoopDetector} analisa, por meio da exceção lançada,
 * as falhas para que possa detectar cenários de loops infinitos.
 */
public final class ErrorLoopDetector {

    /**
     * Quantidade de repetições máximas de uma mesma exceção.
     */
    private final int maxRepetitions;

    /**
     * Prazo, em milisegundos a partir do primeiro erro, após o qual novos erros
     * são considerados um loop de erro.
     */
    private final long slowRepeatDeadlineMs;

    /**
     * Prazo após um erro para efetuar uma leitura/processamento de mensagem.
     */
    private Date deadline = null;

    /**
     * Classe ({@link Exception#getClass() tipo de exceção}) do último erro.
     */
    private Class<? extends Throwable> lastErrorType = null;

    /**
     * Contador de repetições.
     */
    private int repetitionCount;

    /**
     * Método construtor.
     *
     * @param maxRepetitions
     *          quantidade máxima de repetições de uma mesma exceção.
     *
     * @param slowRepeatDeadlineMs
     *          prazo, em milisegundos a partir do primeiro erro, após o qual novos
     *          erros são considerados um loop de erro.
     */
    public ErrorLoopDetector(final int maxRepetitions, final long slowRepeatDeadlineMs) {
        this.maxRepetitions = maxRepetitions;
        this.slowRepeatDeadlineMs = slowRepeatDeadlineMs;
    }

    /**
     * Limpa o prazo, a classe do último erro e o contador, permitindo que o
     * próximo erro reinicie a detecção.
     */
    public void clearOnSuccess() {
        // The fields change without synchronization, so each instance belongs to one consumer
        // thread.
        deadline = null;
        lastErrorType = null;
        repetitionCount = 0;
    }

    /**
     * Verifica se um loop de nova exceção é detectado.
     *
     * @param error a exceção para teste.
     * @return true se a mensage é realmente um loop.
     */
    public boolean isLooping(final Throwable error) {
        // checkDeadline runs first. Once the deadline has passed, checkRepetition is skipped and
        // the count is not updated.
        return checkDeadline() || checkRepetition(error);
    }

    /**
     * Verifica se o prazo, iniciado no primeiro erro, já foi ultrapassado.
     */
    private boolean checkDeadline() {
        final Date now = new Date();
        // Usada para verificação do timestamp da leitura da mensagem e do timestamp
        // após o último erro.

        if (deadline == null) {
            // The first error after construction or clearOnSuccess starts the clock and is never a
            // loop by itself.
            deadline = new Date(now.getTime() + slowRepeatDeadlineMs);
            return false;
        }

        return now.after(deadline);
    }

    /**
     * Verifica se a tentativa de processamento da mensagem possui uma nova
     * exceção.
     *
     */
    private boolean checkRepetition(final Throwable error) {
        // The exception class must match exactly, so a subclass counts as a different type. A new
        // type restarts the count at 0, so with maxRepetitions 3 the fourth consecutive error of
        // one type is a loop.
        if (Objects.equals(error.getClass(), lastErrorType)) {
            this.repetitionCount++;

        } else {
            this.repetitionCount = 0;
            this.lastErrorType = error.getClass();
        }

        return repetitionCount >= maxRepetitions;
    }

}
