/*
 * Binds the generic repository contract to RestSubscription entries and adds no operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;

public interface RestSubscriptionRepository extends BaseRepository<RestSubscription> {
}
