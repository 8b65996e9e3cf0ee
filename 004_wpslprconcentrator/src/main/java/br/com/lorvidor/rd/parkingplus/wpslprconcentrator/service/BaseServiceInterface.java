/*
 * Shared contract for saving, listing, finding and deleting records by UUID, plus fetching
 * snapshots.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import java.util.List;
import java.util.UUID;

public interface BaseServiceInterface<T> {

    T save(T t);

    List<T> show();

    T findByUuid(UUID uuid);

    T delete(UUID uuid);

    String getSnapshotBase64(UUID uuid);

}
