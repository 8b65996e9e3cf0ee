/*
 * Finds a camera registry of any kind by UUID by asking each typed registry service in turn and
 * returning the first match.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.impl;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprRegistrationNotFoundException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.HarpiaTcpService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.LprRegistrationService;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service.PumatronixCRService;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LprRegistrationServiceImpl implements LprRegistrationService {

    @Autowired
    private PumatronixCRService pumatronixCRService;

    @Autowired
    private HarpiaService harpiaService;

    @Autowired
    private HarpiaTcpService harpiaTcpService;

    @Override
    public LprRegistry findByUuid(UUID uuid) {
        // Tries Pumatronix, then Harpia MQTT, then Harpia TCP, moving on only when a service
        // throws LprRegistrationNotFoundException; null comes back when no service knows the UUID,
        // and any other exception passes through.
        try {
            return pumatronixCRService.findByUuid(uuid);
        } catch (LprRegistrationNotFoundException e) {
            try {
                return harpiaService.findByUuid(uuid);
            } catch (LprRegistrationNotFoundException e1) {
                try {
                    return harpiaTcpService.findByUuid(uuid);
                } catch (LprRegistrationNotFoundException e2) {
                    return null;
                }
            }
        }
    }
}
