package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject;

/**
 * LPR Publishing Reading Subject interface.
 * <p>
 * Marker interface implemented by the LPR reading subject class.
 */
public interface LprPublishingReadingSubject {
}
