package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions;

/**
 * Unchecked exception for an unknown subscription; the subscription controllers map it to 404, and
 * getCode returns a constant.
 */
public final class SubscriptionNotFoundException extends RuntimeException{
    private static final long serialVersionUID = 1L;

    public SubscriptionNotFoundException(String message) {
        super(message);
    }
    
    
    public String getCode() {
        return "SUBSCRIPTION_NOT_FOUND";
    }

}
