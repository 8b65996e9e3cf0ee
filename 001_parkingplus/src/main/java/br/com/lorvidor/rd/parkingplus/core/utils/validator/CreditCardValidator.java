/*
 * Validates a card number. It is normalized, CreditCardFlag must find a flag for it, its first
 * nine digits must not all be zero, and its last digit must equal the Luhn check digit from
 * CheckSumCalculator.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import br.com.lorvidor.rd.parkingplus.core.utils.StringUtils;
import br.com.lorvidor.rd.parkingplus.core.utils.validator.enums.CreditCardFlag;

import java.util.List;

public class CreditCardValidator implements WPSValidator {
	private static final CreditCardValidator instance = new CreditCardValidator();

	private CreditCardValidator() {
	}

	public static CreditCardValidator getInstance() {
		return instance;
	}

	@Override
	public Boolean isValid(String documentNumber) {
		// Unlike CPFValidator, an exception from normalizing is not caught here;
		// WPSDocumentValidator.isValid turns it into false.
		documentNumber = StringUtils.normalizeNumber(documentNumber);

		if(!creditCardSizeIsValid(documentNumber)) {
			return false;
		}

		if(documentNumber.substring(0, 9).equals("000000000")) {
			return false;
		}

		// For 79927398713 the Luhn sum over 7992739871 is 67, so the check digit is 10 - 7 = 3,
		// which matches the last digit.
		final String dv = documentNumber.substring(documentNumber.length() - 1, documentNumber.length());

		return dv.equals(CheckSumCalculator.checkSumLuhn(documentNumber, true).toString());
	}

	@Override
	public Boolean isValidRegex(String strToValidate, List<String> listaRegex) {
		// The same regex match as LicensePlateValidator's: any regex matching gives true.
		return LicensePlateValidator.getInstance().isValidRegex(strToValidate, listaRegex);
	}

	private boolean creditCardSizeIsValid(String documentNumber) {
		return CreditCardFlag.getFlagForNumber(documentNumber) != null;
	}
}
