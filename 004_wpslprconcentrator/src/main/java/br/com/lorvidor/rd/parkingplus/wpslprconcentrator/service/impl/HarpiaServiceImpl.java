/*
 * Stores Harpia MQTT camera registries through the repository and fetches their snapshots over
 * HTTP. save reuses a similar stored registry, or creates a new one and announces it. findByUuid
 * throws when nothing matches, and both snapshot methods pass through it before calling
 * consumeSnapshot. consumeSnapshot builds the camera's snapshot request from the broker host, the
 * configured port and the registry topic.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientRestWS;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaMqtt;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.snapshot.SnapshotData;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprRegistrationSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaService;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class HarpiaServiceImpl implements HarpiaService {

    /**
     * Port for snapshot requests, taken from config.snapshot.port and 5000 when that property is
     * unset.
     */
    @Value("${config.snapshot.port:5000}")
    int snapshotPort;

    @Autowired
    private HarpiaRepository harpiaRepository;

    @Override
    public LprRegistryHarpiaMqtt save(LprRegistryHarpiaMqtt lprRegistryHarpiaMqtt) {
        // When findSimilar returns a match, that stored registry is returned and nothing is
        // created or registered; only a registry with no match is created and passed to the
        // registration subject.
        LprRegistryHarpiaMqtt findCamera = harpiaRepository.findSimilar(lprRegistryHarpiaMqtt);
        if (findCamera == null) {
            findCamera = harpiaRepository.create(lprRegistryHarpiaMqtt);
            LprRegistrationSubjectImpl lprRegistrationImpl = LprRegistrationSubjectImpl.getInstance();
            lprRegistrationImpl.registerLpr(findCamera);
        }

        return findCamera;
    }

    @Override
    public List<LprRegistryHarpiaMqtt> show() {
        return harpiaRepository.findAll();
    }

    @Override
    public LprRegistryHarpiaMqtt findByUuid(UUID uuid) {
        LprRegistryHarpiaMqtt registry = harpiaRepository.findByUuid(uuid);

        if (registry == null) {
            throw new LprRegistrationNotFoundException("Lpr under Registration (" + uuid + ") was not found");
        }

        return registry;
    }

    @Override
    public LprRegistryHarpiaMqtt delete(UUID uuid) {
        return null;
    }

    @Override
    public String getSnapshotBase64(UUID uuid) throws RuntimeException {
        // An unknown UUID raises LprRegistrationNotFoundException from findByUuid before any HTTP
        // call is made.
        return consumeSnapshot(findByUuid(uuid));
    }

    @Override
    public SnapshotData getSnapshotData(UUID uuid) {
        // The registry is looked up once and supplies both the request and the topic that labels
        // the snapshot.
        LprRegistryHarpiaMqtt registry = findByUuid(uuid);

        return new SnapshotData(consumeSnapshot(registry), registry.getTopic());
    }

    /**
     * The host is the broker's URI (tcp://host:port): the snapshot is asked of that host on
     * snapshotPort.
     */
    private String consumeSnapshot(LprRegistryHarpiaMqtt registry) {
        return ClientRestWS.consumeGet(String.format("http://%s:%d/cgi-bin/snapshot.cgi?wps_topic=%s", registry.getHost().replaceAll("tcp://|:[0-9]+$", ""), snapshotPort, registry.getTopic()));
    }
}
