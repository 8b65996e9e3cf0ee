/*
 * Immutable once built: two fields set in the constructor, with getters only. The @JsonProperty
 * names give Jackson the same snake_case keys.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One uploaded picture; Gson writes it as file_name and image_base64.
 */
public class UploadImageFile {

    @JsonProperty("file_name")
    private String fileName;
    @JsonProperty("image_base64")
    private String imageBase64;

    public UploadImageFile(String fileName, String imageBase64) {
        this.fileName = fileName;
        this.imageBase64 = imageBase64;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    @Override
    public String toString() {
        // Prints a fixed placeholder instead of the Base64 data, so a logged instance stays short.
        return "UploadImageFile{" +
                "fileName='" + fileName + '\'' +
                ", imageBase64='base64_string'" +
                '}';
    }
}
