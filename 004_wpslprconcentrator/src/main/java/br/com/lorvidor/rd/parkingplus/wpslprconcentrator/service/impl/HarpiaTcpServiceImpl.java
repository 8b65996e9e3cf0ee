/*
 * Stores Harpia TCP camera registries through the repository and fetches their snapshots over
 * HTTP. save reuses a similar stored registry, or creates a new one and announces it to the
 * registration subject. findByUuid throws when nothing matches, and the snapshot method goes
 * through it to find the camera address.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientRestWS;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprRegistrationSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.HarpiaTcpRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaTcpService;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class HarpiaTcpServiceImpl implements HarpiaTcpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaTcpServiceImpl.class);

    /**
     * Port for snapshot requests, taken from config.snapshot.port and 5000 when that property is
     * unset.
     */
    @Value("${config.snapshot.port:5000}")
    int snapshotPort;

    @Autowired
    private HarpiaTcpRepository harpiaTcpRepository;

    @Override
    public LprRegistryHarpiaTcp save(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
        // A similar stored registry is returned unchanged; only a registry with no match is
        // created and registered with the subject.
        LprRegistryHarpiaTcp findCamera = harpiaTcpRepository.findSimilar(lprRegistryHarpiaTcp);
        if (findCamera == null) {
            findCamera = harpiaTcpRepository.create(lprRegistryHarpiaTcp);
            LprRegistrationSubjectImpl lprRegistrationImpl = LprRegistrationSubjectImpl.getInstance();
            lprRegistrationImpl.registerLpr(findCamera);
        }

        return findCamera;
    }

    @Override
    public List<LprRegistryHarpiaTcp> show() {
        return harpiaTcpRepository.findAll();
    }

    @Override
    public LprRegistryHarpiaTcp findByUuid(UUID uuid) {
        LprRegistryHarpiaTcp registry = harpiaTcpRepository.findByUuid(uuid);

        // Throwing here, rather than returning null, is what lets LprRegistrationServiceImpl move
        // on to the next registry type.
        if (registry == null) {
            throw new LprRegistrationNotFoundException("Lpr under Registration (" + uuid + ") was not found");
        }

        return registry;
    }

    @Override
    public LprRegistryHarpiaTcp delete(UUID uuid) {
        return null;
    }

    @Override
    public String getSnapshotBase64(UUID uuid) {
        // Unlike the MQTT variant, the request goes straight to the registry's camera IP with no
        // topic parameter, so a camera at camhost with the default port is asked on camhost:5000
        // for /cgi-bin/snapshot.cgi.
        return ClientRestWS.consumeGet(String.format("http://%s:%d/cgi-bin/snapshot.cgi", findByUuid(uuid).getIpCam(), snapshotPort));
    }

}
