/*
 * Calls a validator's methods and logs any exception they throw. Callers then get false and never
 * an exception, while normal results pass through unchanged.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPSDocumentValidator {
	private static final Logger log = LoggerFactory.getLogger(WPSDocumentValidator.class);

	public static Boolean isValid(final WPSValidator validator, final String documentNumber) {
		try {
			return validator.isValid(documentNumber);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}

	public static Boolean isValidRegex(final WPSValidator validator, final String documentNumber, final List<String> listaRegex) {
		try {
			return validator.isValidRegex(documentNumber, listaRegex);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}
}
