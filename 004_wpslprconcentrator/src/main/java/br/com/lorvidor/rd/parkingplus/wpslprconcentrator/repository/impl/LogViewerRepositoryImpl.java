/*
 * Keeps LogViewerSubscription entries in a list inside a Spring repository bean. Entries get a
 * UUID on create if they lack one. Lookups return null when nothing matches. delete removes
 * entries by UUID and reports through its return value whether anything was removed.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.LogViewerRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository("logViewerRepository")
public class LogViewerRepositoryImpl implements LogViewerRepository {

    /**
     * getInternalList and findAll return this list itself, not a copy.
     */
    private final List<LogViewerSubscription> logViewerSubscriptionList = new ArrayList<>();

    @Override
    public List<LogViewerSubscription> getInternalList() {
        return logViewerSubscriptionList;
    }

    @Override
    public LogViewerSubscription create(LogViewerSubscription resource) {
        if (resource.getUuid() == null) {
            resource.setUuid(UUID.randomUUID());
        }
        logViewerSubscriptionList.add(resource);
        return resource;
    }

    @Override
    public List<LogViewerSubscription> findAll() {
        return logViewerSubscriptionList;
    }

    @Override
    public LogViewerSubscription findByUuid(UUID uuid) {
        // Here each stored entry's UUID is the receiver of equals. Entries added through create
        // always have one, but an entry with a null UUID placed directly into the internal list
        // would throw.
        return logViewerSubscriptionList
                .stream()
                .filter(logViewerSubscription -> logViewerSubscription.getUuid().equals(uuid))
                .findAny()
                .orElse(null);
    }

    @Override
    public LogViewerSubscription findSimilar(LogViewerSubscription resource) {
        // Endpoints are compared ignoring case, so "Abc" and "ABC" count as the same subscription.
        // Each stored entry must have a non-null endpoint.
        return logViewerSubscriptionList
                .stream()
                .filter(logViewerSubscription -> logViewerSubscription.getResponseEndPoint().equalsIgnoreCase(resource.getResponseEndPoint()))
                .findAny()
                .orElse(null);
    }

    @Override
    public LogViewerSubscription delete(LogViewerSubscription resource) {
        // Removes every entry whose UUID matches the argument's UUID. It returns the argument when
        // at least one entry was removed, and null when none matched.
        return logViewerSubscriptionList.removeIf(
                subscription -> subscription.getUuid().equals(resource.getUuid()))
                ? resource
                : null;
    }
}
