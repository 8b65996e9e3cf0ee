/*
 * A mutable bean of four strings behind the LogViewer interface; every field starts null and is
 * filled through its setter.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.LogViewer;

/**
 * One log message of a camera with its last frame; Gson posts it as read_date, ip_cam, message and
 * image_base64.
 */
public class LogViewerImpl implements LogViewer {

    /**
     * Text rather than a date type, so the format is whatever the caller sets.
     */
    private String readDate;

    /**
     * The camera's address as text.
     */
    private String ipCam;

    private String message;

    /**
     * Base64 text of the frame; it can be large, and nothing here limits its size.
     */
    private String imageBase64;

    public String getReadDate() {
        return readDate;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public String getIpCam() {
        return ipCam;
    }

    public void setIpCam(String ipCam) {
        this.ipCam = ipCam;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
