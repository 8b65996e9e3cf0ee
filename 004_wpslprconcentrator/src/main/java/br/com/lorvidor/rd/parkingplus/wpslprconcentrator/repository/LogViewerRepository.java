/*
 * Binds the generic repository contract to LogViewerSubscription entries and adds no operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;

public interface LogViewerRepository extends BaseRepository<LogViewerSubscription> {
}
