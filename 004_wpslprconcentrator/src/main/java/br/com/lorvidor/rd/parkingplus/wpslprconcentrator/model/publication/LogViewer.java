package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication;

/**
 * Empty marker interface; it declares no methods, so implementing it adds no behaviour.
 */
public interface LogViewer {

}
