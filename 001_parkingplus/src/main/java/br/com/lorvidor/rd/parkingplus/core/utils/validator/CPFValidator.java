/*
 * Checks a CPF by its two check digits. The input is normalized, must have 11 digits that are not
 * all zeros, and its last two digits must equal the ones CheckSumCalculator.checkSumCPF computes
 * from the first nine.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import br.com.lorvidor.rd.parkingplus.core.utils.StringUtils;

import java.util.List;

public class CPFValidator implements WPSValidator {

	private static final CPFValidator instance = new CPFValidator();

	public static CPFValidator getInstance() {
		return instance;
	}

	@Override
	public Boolean isValid(String documentNumber) {
		try {
			// An IllegalArgumentException from normalizing gives false instead of propagating.
			documentNumber = StringUtils.normalizeNumber(documentNumber);
		} catch (final IllegalArgumentException e) {
			return false;
		}

		if(documentNumber.length() != 11 || documentNumber.equals("00000000000")) {
			return false;
		}

		final String dv = documentNumber.substring(documentNumber.length() - 2, documentNumber.length());

		// For 11144477735 the calculator gets 3 from 111444777 and then 5 from 1114447773, so "35"
		// matches.
		return dv.equals(CheckSumCalculator.checkSumCPF(documentNumber, true).toString());
	}

	@Override
	public Boolean isValidRegex(String strToValidate, List<String> listaRegex) {
		// The same regex match as LicensePlateValidator's: any regex matching gives true.
		return LicensePlateValidator.getInstance().isValidRegex(strToValidate, listaRegex);
	}
}
