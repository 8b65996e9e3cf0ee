/*
 * Groups one LprRegistryPumatronixCR, one LprRegistryHarpiaMqtt and one LprRegistryHarpiaTcp;
 * every field starts null and nothing here checks that any of them is set.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl;

public class LprRegistryAll {

    private LprRegistryPumatronixCR lprRegistryPumatronixCR;

    private LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt;

    private LprRegistryHarpiaTcp lprRegistryHarpiaTcp;

    public LprRegistryPumatronixCR getLprRegistryPumatronixCR() {
        return lprRegistryPumatronixCR;
    }

    public void setLprRegistryPumatronixCR(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
        this.lprRegistryPumatronixCR = lprRegistryPumatronixCR;
    }

    /**
     * This accessor pair is named Harpia, not HarpiaMqtt, so bean-style tools derive the property
     * name lprRegistryHarpia from it, not lprRegistryHarpiaMqtt.
     */
    public LprRegistryHarpiaMqtt getLprRegistryHarpia() {
        return lprRegistryHarpiaMqtt;
    }

    public void setLprRegistryHarpia(LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        this.lprRegistryHarpiaMqtt = lprRegistryHarpiaMqtt;
    }

    public LprRegistryHarpiaTcp getLprRegistryHarpiaTcp() {
        return lprRegistryHarpiaTcp;
    }

    public void setLprRegistryHarpiaTcp(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        this.lprRegistryHarpiaTcp = lprRegistryHarpiaTcp;
    }
}
