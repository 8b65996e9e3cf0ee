/*
 * Wraps a list of CameraResult. The list starts empty rather than null, so getResults is non-null
 * unless setResults is given null.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import java.util.ArrayList;
import java.util.List;

public class CameraResultWrapper {

    private List<CameraResult> results = new ArrayList<>();

    public List<CameraResult> getResults() {
        return results;
    }

    public void setResults(List<CameraResult> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "CameraResultWrapper{" + "results=" + results + '}';
    }

}
