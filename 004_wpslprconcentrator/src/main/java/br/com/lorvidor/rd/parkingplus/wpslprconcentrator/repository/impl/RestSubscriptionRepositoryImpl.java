/*
 * Keeps RestSubscription entries in a list inside a Spring repository bean. create gives an entry
 * a UUID if it has none. Lookups return the first match found, or null. A subscription counts as
 * similar only when it targets the same lprUuid with the same endpoint, ignoring case. delete
 * removes entries by UUID.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.RestSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.RestSubscriptionRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository("restSubscriptionRepository")
public class RestSubscriptionRepositoryImpl implements RestSubscriptionRepository {

    /**
     * Returned directly by getInternalList and findAll, so callers share this exact list.
     */
    private final List<RestSubscription> restSubscriptionList = new ArrayList<>();

    @Override
    public List<RestSubscription> getInternalList() {
        return restSubscriptionList;
    }

    @Override
    public RestSubscription create(RestSubscription restSubscription) {
        if (restSubscription.getUuid() == null) {
            restSubscription.setUuid(UUID.randomUUID());
        }
        restSubscriptionList.add(restSubscription);
        return restSubscription;
    }

    @Override
    public List<RestSubscription> findAll() {
        return restSubscriptionList;
    }

    @Override
    public RestSubscription findByUuid(UUID uuid) {
        // Each stored entry's UUID is the receiver of equals. create always sets one, so only
        // entries added straight into the internal list could lack it.
        return restSubscriptionList
                .stream()
                .filter(restSubscription -> restSubscription.getUuid().equals(uuid))
                .findAny()
                .orElse(null);
    }

    @Override
    public RestSubscription findSimilar(RestSubscription restSubscription) {
        // Both parts must hold. For example, endpoints "Abc" and "aBC" both upper-case to "ABC"
        // and match, yet the pair is not similar if the lprUuid values differ. lprUuid and
        // endpoint must be non-null on stored entries and on the argument.
        return restSubscriptionList
                .stream()
                .filter(restSubscriptionFound -> restSubscriptionFound.getLprUuid().equals(restSubscription.getLprUuid()) &&
                        restSubscriptionFound.getResponseEndPoint().toUpperCase().equals(restSubscription.getResponseEndPoint().toUpperCase()))
                .findAny()
                .orElse(null);
    }

    @Override
    public RestSubscription delete(RestSubscription restSubscription) {
        // Removes all entries whose UUID matches the argument's UUID. It returns the argument if
        // anything was removed, and null otherwise, so null means that UUID was not stored.
        return restSubscriptionList.removeIf(
                subscription -> subscription.getUuid().equals(restSubscription.getUuid()))
                ? restSubscription
                : null;
    }
}
