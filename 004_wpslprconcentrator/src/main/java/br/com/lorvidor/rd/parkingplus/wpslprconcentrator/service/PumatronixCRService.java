/*
 * Service contract for Pumatronix CR registries, adding a test method that needs no registry.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;

public interface PumatronixCRService extends BaseServiceInterface<LprRegistryPumatronixCR> {
    String TestPumatronix();
}
