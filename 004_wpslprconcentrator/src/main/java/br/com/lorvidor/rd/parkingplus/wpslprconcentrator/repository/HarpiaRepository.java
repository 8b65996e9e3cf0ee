/*
 * Binds the generic repository contract to LprRegistryHarpiaMqtt entries and adds no operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;

public interface HarpiaRepository extends BaseRepository<LprRegistryHarpiaMqtt> {
}
