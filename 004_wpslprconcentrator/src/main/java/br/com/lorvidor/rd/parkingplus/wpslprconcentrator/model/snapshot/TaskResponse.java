/*
 * An immutable triple of file name, camera name and Base64 image, fixed in the constructor with no
 * checks.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

/**
 * The snapshot fetched for one camera of a snapshot task.
 */
public class TaskResponse {

    private final String fileName;
    private final String camName;
    /**
     * Base64 text, not bytes.
     */
    private final String imageBase64;

    public TaskResponse(String fileName, String camName, String imageBase64) {
        this.fileName = fileName;
        this.camName = camName;
        this.imageBase64 = imageBase64;
    }

    public String getFileName() {
        return fileName;
    }

    public String getCamName() {
        return camName;
    }

    public String getImageBase64() {
        return imageBase64;
    }
}
