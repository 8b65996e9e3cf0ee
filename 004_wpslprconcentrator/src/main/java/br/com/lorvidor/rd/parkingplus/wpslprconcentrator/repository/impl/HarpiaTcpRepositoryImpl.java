/*
 * Keeps LprRegistryHarpiaTcp entries in a plain list inside a Spring repository bean, so all users
 * share one list. Entries get a UUID on create if they lack one. Lookups scan the list in order
 * and return null when nothing matches.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaTcpRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository("harpiaTcpRepository")
public class HarpiaTcpRepositoryImpl implements HarpiaTcpRepository {

    /**
     * getInternalList and findAll both return this list itself, so changes made by callers affect
     * the store.
     */
    private List<LprRegistryHarpiaTcp> lprRegistryHarpiaTcpList = new ArrayList<>();

    @Override
    public List<LprRegistryHarpiaTcp> getInternalList() {
        return lprRegistryHarpiaTcpList;
    }

    @Override
    public LprRegistryHarpiaTcp findByUuid(UUID uuid) {
        return lprRegistryHarpiaTcpList
                .stream()
                .filter(harpiaTcp -> uuid.equals(harpiaTcp.getUuid()))
                .findAny()
                .orElse(null);
    }

    @Override
    public LprRegistryHarpiaTcp findSimilar(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        // Similarity looks only at port and keep-alive timeout. For example, two entries on the
        // same port with the same timeout match even if every other field differs. The argument's
        // port and timeout must be non-null.
        return lprRegistryHarpiaTcpList
                .stream()
                .filter(harpiaTcp -> 
                lprRegistryHarpiaTcp.getPort().equals(harpiaTcp.getPort()) &&
                lprRegistryHarpiaTcp.getTimeoutKeepAlive().equals(harpiaTcp.getTimeoutKeepAlive())
                )
                .findAny()
                .orElse(null);
    }

    @Override
    public List<LprRegistryHarpiaTcp> findAll() {
        return lprRegistryHarpiaTcpList;
    }

    @Override
    public LprRegistryHarpiaTcp create(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        // A preset UUID is kept. create stores the entry even when a similar one already exists.
        if (lprRegistryHarpiaTcp.getUuid() == null) {
            lprRegistryHarpiaTcp.setUuid(UUID.randomUUID());
        }
        lprRegistryHarpiaTcpList.add(lprRegistryHarpiaTcp);
        return lprRegistryHarpiaTcp;
    }

    @Override
    public LprRegistryHarpiaTcp delete(LprRegistryHarpiaTcp resource) {
        return null;
    }
}
