/*
 * Accepts passwords of 8 to 20 characters. A password needs at least one uppercase letter, one
 * lowercase letter, one digit and one of the listed symbols.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator implements WPSValidator {

	private static final PasswordValidator instance = new PasswordValidator();

	public static PasswordValidator getInstance() {
		return instance;
	}

	@Override
	public Boolean isValid(String strToValidate) {
		// Lookaheads check each class anywhere in the string. "." excludes line terminators, so a
		// newline fails the match.
		String regex = "^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[~}{.,;_/<>()+=#?!@$%^&*-]).{8,20}$";
        final Pattern passwordPattern = Pattern.compile(regex);
		// A null input throws here, which WPSDocumentValidator.isValid reports as false.
		final Matcher matcher = passwordPattern.matcher(strToValidate);
		return matcher.matches();
	}

	@Override
	public Boolean isValidRegex(String strToValidate, List<String> listaRegex) {
		// The same regex match as LicensePlateValidator's: any regex matching gives true.
		return LicensePlateValidator.getInstance().isValidRegex(strToValidate, listaRegex);
	}

}
