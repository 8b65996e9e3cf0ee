package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import br.com.lorvidor.rd.parkingplus.core.utils.StringUtils;

import java.util.List;

/**
 * Esta classe é responsável por validar o CNPJ pelos seus dígitos verificadores.
 *
 */
public class CNPJValidator implements WPSValidator {

	private static final CNPJValidator instance = new CNPJValidator();

	public static CNPJValidator getInstance() {
		return instance;
	}

	@Override
	public Boolean isValid(String documentNumber) {
		try {
			// A value that normalizeNumber rejects counts as invalid instead of throwing.
			documentNumber = StringUtils.normalizeNumber(documentNumber);
		} catch (final IllegalArgumentException e) {
			return false;
		}

		// All zeros gives the digits "00" and would pass the checksum, so it is rejected here.
		if(documentNumber.length() != 14 || documentNumber.equals("00000000000000")) {
			return false;
		}

		// The last two digits are compared with ones recomputed from the first twelve.
		final String dv = documentNumber.substring(documentNumber.length() - 2, documentNumber.length());

		return dv.equals(CheckSumCalculator.checkSumCNPJ(documentNumber, true).toString());
	}

	@Override
	public Boolean isValidRegex(String strToValidate, List<String> listaRegex) {
		// The same regex match as LicensePlateValidator's: any regex matching gives true.
		return LicensePlateValidator.getInstance().isValidRegex(strToValidate, listaRegex);
	}

}
