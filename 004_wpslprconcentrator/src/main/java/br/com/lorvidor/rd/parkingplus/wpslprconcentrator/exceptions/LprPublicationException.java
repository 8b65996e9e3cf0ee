/*
 * Unchecked exception for a failed LPR publication; getCode returns a fixed error code alongside
 * the message.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions;

public final class LprPublicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LprPublicationException(String message) {
        super(message);
    }

    public String getCode() {
        return "LPR_PUBLICATION_ERROR";
    }

}
