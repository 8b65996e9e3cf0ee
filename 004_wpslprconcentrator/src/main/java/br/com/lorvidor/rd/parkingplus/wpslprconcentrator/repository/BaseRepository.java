/*
 * Generic contract for in-memory stores: create entries, look them up by UUID or by similar
 * content, list them and delete them.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository;

import java.util.List;
import java.util.UUID;

public interface BaseRepository<T> {

    List<T> getInternalList();

    T create(T resource);

    List<T> findAll();

    T findByUuid(UUID uuid);

    T findSimilar(T resource);

    T delete(T resource);
}
