/*
 * Request body for a snapshot operation: it names the web server and concentrator to use, a
 * destination folder and an optional suffix, and it is checked with Bean Validation.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Concentrador;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

public class SnapshotRequest {

    @Valid
    @NotNull
    private WebServer webServer;
    @Valid
    @NotNull
    private Concentrador concentrador;
    @NotBlank
    private String folderName;
    /**
     * Carries no constraint, so a null or empty suffix is accepted.
     */
    private String sufix;

    public WebServer getWebServer() {
        return webServer;
    }

    public void setWebServer(WebServer webServer) {
        this.webServer = webServer;
    }

    public Concentrador getConcentrador() {
        return concentrador;
    }

    public void setConcentrador(Concentrador concentrador) {
        this.concentrador = concentrador;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getSufix() {
        return sufix;
    }

    public void setSufix(String sufix) {
        this.sufix = sufix;
    }

    @Override
    public String toString() {
        return "SnapshotRequest{" +
                "webServer=" + webServer +
                ", concentrador=" + concentrador +
                ", folderName='" + folderName + '\'' +
                ", sufix='" + sufix + '\'' +
                '}';
    }
}
