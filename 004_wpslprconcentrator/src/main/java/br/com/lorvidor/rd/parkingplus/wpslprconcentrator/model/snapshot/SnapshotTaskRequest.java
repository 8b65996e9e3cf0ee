/*
 * Pairs a camera with a service implementation so the two travel together as one snapshot task;
 * the class only stores them and does nothing with either.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Camera;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.BaseServiceInterface;

public class SnapshotTaskRequest {

    private Camera cam;
    private BaseServiceInterface service;

    public SnapshotTaskRequest(BaseServiceInterface service, Camera cam) {
        this.service = service;
        this.cam = cam;
    }

    public Camera getCam() {
        return cam;
    }

    public void setCam(Camera cam) {
        this.cam = cam;
    }

    public BaseServiceInterface getService() {

        return service;
    }

    public void setService(BaseServiceInterface service) {
        this.service = service;
    }

    /**
     * Embeds the toString output of both objects, so a log line shows whatever those classes
     * choose to print.
     */
    @Override
    public String toString() {
        return "SnapshotTaskRequest{" +
                "cam=" + cam +
                ", service=" + service +
                '}';
    }
}
