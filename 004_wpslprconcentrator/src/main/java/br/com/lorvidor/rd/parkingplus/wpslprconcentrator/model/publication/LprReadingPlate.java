package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication;

/**
 * Empty marker type for plate readings; it declares no methods.
 */
public interface LprReadingPlate {

}
