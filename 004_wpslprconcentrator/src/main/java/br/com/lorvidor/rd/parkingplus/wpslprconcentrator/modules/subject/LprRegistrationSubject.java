package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject;

/**
 * Registration Subject interface.
 * <p>
 * Marker interface implemented by the LPR registration subject class.
 */
public interface LprRegistrationSubject {
}
