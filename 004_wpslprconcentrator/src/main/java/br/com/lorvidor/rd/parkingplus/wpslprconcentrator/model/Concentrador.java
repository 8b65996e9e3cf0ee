/*
 * Holds a list of cameras; @Valid makes Bean Validation check each Camera's own constraints.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import java.util.List;

import javax.validation.Valid;

public class Concentrador {

    /**
     * A null list is neither checked nor rejected.
     */
    @Valid
    private List<Camera> cameras;

    public List<Camera> getCameras() {
        return cameras;
    }

    public void setCameras(List<Camera> cameras) {
        this.cameras = cameras;
    }

    @Override
    public String toString() {
        return "Concentrador{" + "cameras=" + cameras + '}';
    }

}
