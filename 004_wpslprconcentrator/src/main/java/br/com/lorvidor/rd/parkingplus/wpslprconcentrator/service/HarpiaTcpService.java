/*
 * Service contract for Harpia TCP registries, adding nothing beyond the shared base operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;

public interface HarpiaTcpService extends BaseServiceInterface<LprRegistryHarpiaTcp> {
}
