/*
 * Keeps LprRegistryPumatronixCR entries in a plain list inside a Spring repository bean that all
 * users share. create gives an entry a UUID if it has none and appends it. Lookups scan the list
 * in order and return null when nothing matches.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.PumatronixCRRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository("pumatronixCrRepository")
public class PumatronixCRRepositoryImpl implements PumatronixCRRepository {

    /**
     * getInternalList and findAll return this list itself, so callers work on the live contents.
     */
    private List<LprRegistryPumatronixCR> lprRegistryPumatronixCRList = new ArrayList<>();


    @Override
    public List<LprRegistryPumatronixCR> getInternalList() {
        return lprRegistryPumatronixCRList;
    }

    @Override
    public LprRegistryPumatronixCR findByUuid(UUID uuid) {
        return lprRegistryPumatronixCRList
                .stream()
                .filter(pumatronixCR -> uuid.equals(pumatronixCR.getUuid()))
                .findAny()
                .orElse(null);
    }

    @Override
    public LprRegistryPumatronixCR findSimilar(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
        // Similarity rests on ipCam alone. The argument's ipCam is the receiver of equals and must
        // be non-null, while a stored null simply fails to match.
        return lprRegistryPumatronixCRList
                .stream()
                .filter(pumatronixCR -> lprRegistryPumatronixCR.getIpCam().equals(pumatronixCR.getIpCam()))
                .findAny()
                .orElse(null);
    }

    @Override
    public List<LprRegistryPumatronixCR> findAll() {
        return lprRegistryPumatronixCRList;
    }

    @Override
    public LprRegistryPumatronixCR create(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
        // A preset UUID is kept. No similarity check is made before the entry is appended.
        if (lprRegistryPumatronixCR.getUuid() == null) {
            lprRegistryPumatronixCR.setUuid(UUID.randomUUID());
        }
        lprRegistryPumatronixCRList.add(lprRegistryPumatronixCR);
        return lprRegistryPumatronixCR;
    }

    @Override
    public LprRegistryPumatronixCR delete(LprRegistryPumatronixCR resource) {
        return null;
    }

}
