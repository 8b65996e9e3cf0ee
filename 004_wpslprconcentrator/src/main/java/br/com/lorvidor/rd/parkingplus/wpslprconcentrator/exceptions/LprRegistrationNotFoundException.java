package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions;

/**
 * Unchecked exception for a missing LPR registration; the subscription controllers map it to 404,
 * and getCode returns a constant.
 */
public final class LprRegistrationNotFoundException extends RuntimeException{
    
    private static final long serialVersionUID = 1L;

    public LprRegistrationNotFoundException(String message) {
        super(message);
    }
    
    
    public String getCode() {
        return "LPR_REGISTRATION_NOT_FOUND";
    }
    
}
