/*
 * Binds the generic repository contract to LprRegistryHarpiaTcp entries and adds no operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;

public interface HarpiaTcpRepository extends BaseRepository<LprRegistryHarpiaTcp> {
}
