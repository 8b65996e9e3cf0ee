package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions;

/**
 * Exception para capturar erro gerado quando variável que armazena a placa do veículo vem nula da camera.
 */
public class NullPlateException extends RuntimeException{
    
    /**
     * Unchecked, so callers need not declare it. It has no error code.
     */
    public NullPlateException(String message) {
        super(message);
    }
    
}
