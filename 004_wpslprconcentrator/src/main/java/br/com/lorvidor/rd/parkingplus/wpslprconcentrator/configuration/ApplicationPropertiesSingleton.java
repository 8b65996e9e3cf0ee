/*
 * Holds one process-wide ApplicationProperties reference that code outside Spring can reach
 * through getInstance. The holder is created lazily, and the properties stay null until a caller
 * runs setApplicationProperties.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.configuration;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.ApplicationProperties;

public class ApplicationPropertiesSingleton {

    private static ApplicationPropertiesSingleton instance;
    private ApplicationProperties applicationProperties;

    /**
     * Synchronized so that concurrent first calls still create only one holder.
     */
    public static synchronized ApplicationPropertiesSingleton getInstance() {
        if (instance == null) {
            instance = new ApplicationPropertiesSingleton();
        }
        return instance;
    }

    public ApplicationProperties getApplicationProperties() {
        return applicationProperties;
    }

    public void setApplicationProperties(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }
}
