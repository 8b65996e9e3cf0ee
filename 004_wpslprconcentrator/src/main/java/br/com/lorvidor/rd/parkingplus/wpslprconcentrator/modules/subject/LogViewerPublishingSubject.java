package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject;

/**
 * Log Viewer Publishing Subject interface.
 * <p>
 * Marker interface implemented by the log viewer subject class.
 */
public interface LogViewerPublishingSubject {
}
