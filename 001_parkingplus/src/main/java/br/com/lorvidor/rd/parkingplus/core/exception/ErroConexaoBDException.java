/*
 * Unchecked exception with one fixed Portuguese message asking to check the database connection;
 * the getMessage override just returns it.
 */
package br.com.lorvidor.rd.parkingplus.core.exception;

public class ErroConexaoBDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ErroConexaoBDException() {
        super("Erro ao conectar ao Banco de Dados, verifique a sua conexão!");
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
