/*
 * Holds one base64-encoded snapshot image and, when known, the camera it came from, mapped by
 * Jackson to the JSON keys snapshot_image_base64 and camera_id.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SnapshotBase64 {

    @JsonProperty("snapshot_image_base64")
    private String snapshotImageBase64;
    @JsonProperty("camera_id")
    private String cameraId;

    /**
     * Leaves cameraId null, which default Jackson settings still write out as camera_id with a
     * null value.
     */
    public SnapshotBase64(String snapshotImageBase64) {
        this.snapshotImageBase64 = snapshotImageBase64;
    }

    public SnapshotBase64(String snapshotImageBase64, String cameraId) {
        this.snapshotImageBase64 = snapshotImageBase64;
        this.cameraId = cameraId;
    }

    public String getSnapshotImageBase64() {
        return snapshotImageBase64;
    }

    public void setSnapshotImageBase64(String snapshotImageBase64) {
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Prints a fixed placeholder instead of the encoded image, so a logged object shows only the
     * camera id and not the whole image text.
     */
    @Override
    public String toString() {
        return "SnapshotBase64{" +
                "snapshotImageBase64='base64_string'" +
                ", cameraId='" + cameraId + '\'' +
                '}';
    }
}
