/*
 * Keeps LprRegistryHarpiaMqtt entries in a plain list inside a Spring repository bean, so every
 * injection point shares one list. create gives an entry a UUID if it has none and appends it.
 * findByUuid and findSimilar scan the list in order and return null when nothing matches.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.springframework.stereotype.Repository;

@Repository("harpiaRepository")
public class HarpiaRepositoryImpl implements HarpiaRepository {

    /**
     * Both getInternalList and findAll hand out this list itself, so callers see, and can change,
     * the live contents.
     */
    private List<LprRegistryHarpiaMqtt> lprRegistryHarpiaMqttList = new ArrayList<>();

    @Override
    public List<LprRegistryHarpiaMqtt> getInternalList() {
        return lprRegistryHarpiaMqttList;
    }

    @Override
    public LprRegistryHarpiaMqtt findByUuid(UUID uuid) {
        // The uuid argument is the receiver of equals, so it must be non-null; a stored entry with
        // a null UUID simply never matches.
        return lprRegistryHarpiaMqttList
                .stream()
                .filter(harpiaMqtt -> uuid.equals(harpiaMqtt.getUuid()))
                .findAny()
                .orElse(null);
    }

    @Override
    public LprRegistryHarpiaMqtt findSimilar(LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        // An entry counts as similar only when host, port and topic all match. The argument's
        // values are the receivers of equals, so none of the three may be null.
        return lprRegistryHarpiaMqttList
                .stream()
                .filter(harpiaMqtt -> lprRegistryHarpiaMqtt.getHost().equals(harpiaMqtt.getHost()) &&
                        lprRegistryHarpiaMqtt.getPort().equals(harpiaMqtt.getPort()) &&
                        lprRegistryHarpiaMqtt.getTopic().equals(harpiaMqtt.getTopic()))
                .findAny()
                .orElse(null);
    }

    @Override
    public List<LprRegistryHarpiaMqtt> findAll() {
        return lprRegistryHarpiaMqttList;
    }

    @Override
    public LprRegistryHarpiaMqtt create(LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        // A preset UUID is kept. No duplicate check is made here, so a caller that wants unique
        // entries must call findSimilar first.
        if (lprRegistryHarpiaMqtt.getUuid() == null) {
            lprRegistryHarpiaMqtt.setUuid(UUID.randomUUID());
        }
        lprRegistryHarpiaMqttList.add(lprRegistryHarpiaMqtt);
        return lprRegistryHarpiaMqtt;
    }

    @Override
    public LprRegistryHarpiaMqtt delete(LprRegistryHarpiaMqtt resource) {
        return null;
    }
}
