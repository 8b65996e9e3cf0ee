/*
 * Collects image files under one folder name for an upload, serialized by Jackson as folder_name
 * and images.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class UploadRequest {

    /**
     * The fields are package-private; their annotations let Jackson map them directly, and the
     * bare one keeps the Java name images as the key.
     */
    @JsonProperty("folder_name")
    String folderName;
    @JsonProperty
    List<UploadImageFile> images;

    /**
     * Starts with an empty mutable list so addImage works at once; setImages replaces that list,
     * and after setImages(null) a later addImage throws NullPointerException.
     */
    public UploadRequest(String folderName) {
        this.folderName = folderName;
        this.images = new ArrayList<>();
    }

    public void addImage(UploadImageFile image) {
        this.images.add(image);
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<UploadImageFile> getImages() {
        return images;
    }

    public void setImages(List<UploadImageFile> images) {
        this.images = images;
    }

    @Override
    public String toString() {
        return "UploadRequest{" +
                "folderName='" + folderName + '\'' +
                ", images=" + images +
                '}';
    }
}
