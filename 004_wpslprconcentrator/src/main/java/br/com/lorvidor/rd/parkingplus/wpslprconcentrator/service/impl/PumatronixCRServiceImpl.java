/*
 * Stores Pumatronix CR camera registries through the repository and reads their last frame as a
 * Base64 image. save reuses a similar stored registry, or creates a new one and announces it to
 * the registration subject. findByUuid throws when nothing matches. getSnapshotBase64 uses it to
 * find the camera IP, downloads the frame and converts it through ImageUtils.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryPumatronixCR;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LprRegistrationSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.repository.PumatronixCRRepository;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.PumatronixCRService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PumatronixCRServiceImpl implements PumatronixCRService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PumatronixCRServiceImpl.class);

    @Autowired
    private PumatronixCRRepository pumatronixCRRepository;

    @Override
    public LprRegistryPumatronixCR save(LprRegistryPumatronixCR lprRegistryPumatronixCR) {
        // A similar stored registry is returned unchanged; only a registry with no match is
        // created and registered with the subject.
        LprRegistryPumatronixCR findCamera = pumatronixCRRepository.findSimilar(lprRegistryPumatronixCR);
        if (findCamera == null) {
            findCamera = pumatronixCRRepository.create(lprRegistryPumatronixCR);
            LprRegistrationSubjectImpl lprRegistrationImpl = LprRegistrationSubjectImpl.getInstance();
            lprRegistrationImpl.registerLpr(findCamera);
        }

        return findCamera;
    }


    @Override
    public List<LprRegistryPumatronixCR> show() {
        return pumatronixCRRepository.findAll();
    }

    @Override
    public LprRegistryPumatronixCR findByUuid(UUID uuid) {
        LprRegistryPumatronixCR lprRegistryPumatronixCR = pumatronixCRRepository.findByUuid(uuid);

        if (lprRegistryPumatronixCR == null) {
            throw new LprRegistrationNotFoundException("Lpr under Registration (" + uuid + ") was not found");
        }

        return lprRegistryPumatronixCR;
    }

    @Override
    public String TestPumatronix() {
        // Returns a fixed value without touching any camera or repository.
        return "OK";
    }

    @Override
    public LprRegistryPumatronixCR delete(UUID uuid) {
        return null;
    }

    @Override
    public String getSnapshotBase64(UUID uuid) {
        // An unknown UUID raises LprRegistrationNotFoundException here, before any connection is
        // opened.
        LprRegistryPumatronixCR lprRegistryPumatronixCR = findByUuid(uuid);
        // The frame is fetched from ipCam with no port given, so HTTP's default port 80 applies.
        String lastFrameUrl = "http://" + lprRegistryPumatronixCR.getIpCam() + "/api/lastframe.cgi";
        // Stays empty, and is returned as such, when the connection or the image read fails.
        String imageBase64 = "";

        try {
            URL url = new URL(lastFrameUrl);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

            // HttpURLConnection throws IOException here for an error status, so a failed request
            // ends in the handler below.
            try (InputStream in = new BufferedInputStream(httpConnection.getInputStream())) {
                // ImageIO.read returns null when no installed reader recognises the data, and that
                // null is passed on to the converter.
                BufferedImage imBuff = ImageIO.read(in);
                imageBase64 = ImageUtils.convertBufferedImageToBase64(imBuff);
            }
        } catch (IOException e) {
            // Only the message is logged at error level, and the full stack at debug, so the
            // caller sees an empty string rather than an exception.
            LOGGER.error(e.getMessage());
            LOGGER.debug("Stacktrace", e);
        }

        return imageBase64;
    }
}
