/*
 * Service contract for Harpia MQTT registries, adding a lookup that returns snapshot text paired
 * with its registry's topic.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotData;

import java.util.UUID;

public interface HarpiaService extends BaseServiceInterface<LprRegistryHarpiaMqtt> {
    SnapshotData getSnapshotData(UUID uuid);
}
