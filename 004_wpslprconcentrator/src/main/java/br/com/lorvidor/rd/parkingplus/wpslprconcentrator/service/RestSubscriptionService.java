/*
 * Service contract for REST subscriptions, using only the shared base operations.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;

public interface RestSubscriptionService extends BaseServiceInterface<RestSubscription> {
}
