/*
 * An immutable outcome for one camera: its apelido, a message, whether it succeeded and a uuid,
 * all fixed at construction.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

public class CameraResult {

    private final String apelido;

    private final String message;

    private final boolean success;

    private final String uuid;

    /**
     * No argument is checked; null strings are kept and print as "null".
     */
    public CameraResult(String apelido, String message, boolean success, String uuid) {
        this.apelido = apelido;
        this.message = message;
        this.success = success;
        this.uuid = uuid;
    }

    public String getApelido() {
        return apelido;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        // Prints every field, including the message, for use in logs.
        return "CameraResult{" + "apelido='" + apelido + '\'' + ", message='" + message + '\'' + ", success=" + success
                + ", uuid='" + uuid + '\'' + '}';
    }

}
