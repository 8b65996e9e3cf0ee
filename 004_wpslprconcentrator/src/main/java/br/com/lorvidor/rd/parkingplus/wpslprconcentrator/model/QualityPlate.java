/*
 * Binds a JSON object with keys "1" through "7" and "average" to eight Double fields through
 * Jackson's @JsonProperty. A key missing from the input leaves its field null, and getAverage is
 * the only getter that replaces null with a default.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class QualityPlate {

    /**
     * The JSON key comes from the annotation value, not from the field name.
     */
    @JsonProperty(value = "1")
    private Double qualityOne;

    @JsonProperty(value = "2")
    private Double qualityTwo;

    @JsonProperty(value = "3")
    private Double qualityThree;

    @JsonProperty(value = "4")
    private Double qualityFour;

    @JsonProperty(value = "5")
    private Double qualityFive;

    @JsonProperty(value = "6")
    private Double qualitySix;

    @JsonProperty(value = "7")
    private Double qualitySeven;

    @JsonProperty(value = "average")
    private Double average;

    /**
     * The no-argument constructor lets Jackson create the object before it fills the fields.
     */
    public QualityPlate() {

    }

    public Double getQualityOne() {
        return qualityOne;
    }

    public void setQualityOne(Double qualityOne) {
        this.qualityOne = qualityOne;
    }

    public Double getQualityTwo() {
        return qualityTwo;
    }

    public void setQualityTwo(Double qualityTwo) {
        this.qualityTwo = qualityTwo;
    }

    public Double getQualityThree() {
        return qualityThree;
    }

    public void setQualityThree(Double qualityThree) {
        this.qualityThree = qualityThree;
    }

    public Double getQualityFour() {
        return qualityFour;
    }

    public void setQualityFour(Double qualityFour) {
        this.qualityFour = qualityFour;
    }

    public Double getQualityFive() {
        return qualityFive;
    }

    public void setQualityFive(Double qualityFive) {
        this.qualityFive = qualityFive;
    }

    public Double getQualitySix() {
        return qualitySix;
    }

    public void setQualitySix(Double qualitySix) {
        this.qualitySix = qualitySix;
    }

    public Double getQualitySeven() {
        return qualitySeven;
    }

    public void setQualitySeven(Double qualitySeven) {
        this.qualitySeven = qualitySeven;
    }

    /**
     * Returns 0.0 when no average was supplied, so callers cannot tell a missing average from a
     * real 0.0. The seven other getters return null in that case.
     */
    public Double getAverage() {
        if (this.average == null) {
            return 0.0;
        } else {
            return average;
        }
    }

    public void setAverage(Double average) {
        this.average = average;
    }

}
