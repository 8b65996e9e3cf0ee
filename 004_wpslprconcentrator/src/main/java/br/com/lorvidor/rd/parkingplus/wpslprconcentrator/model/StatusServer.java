/*
 * An immutable single boolean, set once in the constructor and read through isStatus.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

public class StatusServer {

    private final boolean status;

    public StatusServer(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }

}
