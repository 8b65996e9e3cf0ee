/*
 * Contract for finding a camera registry of any kind by its UUID.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.service;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.LprRegistry;

import java.util.UUID;

public interface LprRegistrationService {
    LprRegistry findByUuid(UUID uuid);
}
