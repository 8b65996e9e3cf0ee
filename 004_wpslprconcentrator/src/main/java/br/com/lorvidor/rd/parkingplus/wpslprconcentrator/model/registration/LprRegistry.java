package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration;

/**
 * Empty marker type for camera registrations; it declares no methods.
 */
public interface LprRegistry {

}
