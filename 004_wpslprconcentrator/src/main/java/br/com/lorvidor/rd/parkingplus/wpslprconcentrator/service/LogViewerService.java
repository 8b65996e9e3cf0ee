/*
 * Contract for adding log viewer subscriptions and removing them by UUID.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.subscription.LogViewerSubscription;

import java.util.UUID;

public interface LogViewerService {
    LogViewerSubscription save(LogViewerSubscription logViewerSubscription);

    LogViewerSubscription delete(UUID uuid);
}
