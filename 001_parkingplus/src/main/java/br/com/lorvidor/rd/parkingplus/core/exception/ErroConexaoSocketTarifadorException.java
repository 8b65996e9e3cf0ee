/*
 * Unchecked exception with one fixed Portuguese message asking to check the socket and the
 * Tarifacao service state; getMessage just returns it.
 */
package br.com.lorvidor.rd.parkingplus.core.exception;

public class ErroConexaoSocketTarifadorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ErroConexaoSocketTarifadorException() {
        super("Erro ao conectar ao Socket, verifique o estado do servico de Tarifacao!");
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
