/*
 * Holds only a UUID, which stays null until set; nothing here generates it.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl;

import java.util.UUID;

/**
 * Identity of one publication.
 */
public class LprReadingPlateBaseImpl {

    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
