/*
 * Binds the generic repository contract to LprRegistryPumatronixCR entries and adds no operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;

public interface PumatronixCRRepository extends BaseRepository<LprRegistryPumatronixCR> {
}
