/*
 * Mutable holder for settings: local persistence switches and path, plus a photo count, two
 * timeouts and a log switch for the camera reader. Each field is a boxed type that stays null
 * until its setter is called. Every getter except the read-timeout one returns the stored value
 * unchanged.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model;

public class ApplicationProperties {

    private Boolean persistLocalSubscriptions;

    private Boolean persistLocalPublications;

    private String persistLocalPath;

    private Integer pumatronixCr_PhotoQuantity;

    private Integer pumatronixCr_ReadTimeout;

    private Integer pumatronixCr_GetPlateTimeout;

    private Boolean pumatronixCr_SaveLog;

    public Boolean getPersistLocalSubscriptions() {
        return persistLocalSubscriptions;
    }

    public void setPersistLocalSubscriptions(Boolean persistLocalSubscriptions) {
        this.persistLocalSubscriptions = persistLocalSubscriptions;
    }

    public String getPersistLocalPath() {
        return persistLocalPath;
    }

    public void setPersistLocalPath(String persistLocalPath) {
        this.persistLocalPath = persistLocalPath;
    }

    public Integer getPumatronixCr_PhotoQuantity() {
        return pumatronixCr_PhotoQuantity;
    }

    public void setPumatronixCr_PhotoQuantity(Integer pumatronixCr_PhotoQuantity) {
        this.pumatronixCr_PhotoQuantity = pumatronixCr_PhotoQuantity;
    }

    /**
     * Stored in milliseconds but returned in seconds by integer division, so setter and getter are
     * not symmetric. Setting 2500 reads back 2, 400 reads back 1 by the rule below, 0 stays 0, and
     * -1500 reads back -1. If the field was never set, unboxing it throws NullPointerException.
     */
    public Integer getPumatronixCr_ReadTimeout() {
        
        // Converte o timeout de milissegundos para segundos; valores positivos abaixo de um segundo viram 1
        int timeoutSeconds = pumatronixCr_ReadTimeout/1000;
        // Only positive inputs are raised to 1; -500 divides to 0 and stays 0.
        if(pumatronixCr_ReadTimeout >0 && timeoutSeconds == 0){
            timeoutSeconds = 1;
        }
        
        return timeoutSeconds;
    }

    /**
     * Takes milliseconds, not the seconds the getter returns.
     */
    public void setPumatronixCr_ReadTimeout(Integer pumatronixCr_ReadTimeout) {
        this.pumatronixCr_ReadTimeout = pumatronixCr_ReadTimeout;
    }

    public Integer getPumatronixCr_GetPlateTimeout() {
        return pumatronixCr_GetPlateTimeout;
    }

    public void setPumatronixCr_GetPlateTimeout(Integer pumatronixCr_GetPlateTimeout) {
        this.pumatronixCr_GetPlateTimeout = pumatronixCr_GetPlateTimeout;
    }

    public Boolean getPumatronixCr_SaveLog() {
        return pumatronixCr_SaveLog;
    }

    public void setPumatronixCr_SaveLog(Boolean pumatronixCr_SaveLog) {
        this.pumatronixCr_SaveLog = pumatronixCr_SaveLog;
    }

    public Boolean getPersistLocalPublications() {
        return persistLocalPublications;
    }

    public void setPersistLocalPublications(Boolean persistLocalPublications) {
        this.persistLocalPublications = persistLocalPublications;
    }

}
