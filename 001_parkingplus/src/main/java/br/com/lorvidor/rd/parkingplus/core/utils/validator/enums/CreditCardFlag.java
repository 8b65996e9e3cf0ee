package br.com.lorvidor.rd.parkingplus.core.utils.validator.enums;

/**
 * This enum represents the flags for the credit cards supported by this
 * solution. The names must be the name that most suits a human to user to
 * identify this flag.
 * 
 * IMPORTANT - The order of this enum matters a LOT, since the as soon as a
 * cardnumber matches is validation regex, that flag is returned and previous
 * enums occurring after it will not be checked.
 */
public enum CreditCardFlag {
	/**
	 * Must stay before AURA and VISA: ELO prefixes such as 504175 or 4011 followed by ten digits
	 * also fit those later, broader patterns.
	 */
	ELO("^(4(011\\d{2}|3(1274|8935)|5(1416|7(393|63[12])))|50(4175|6(699|7([0-6]\\d|7[0-8]))|9\\d{3})|6(27780|36(297|368)|5(0(0(3[1-35-9]|4\\d|5[01])|4(0[5-9]|([1-3]\\d|8[5-9]|9\\d))|5([0-2]\\d|3[0-8]|4[1-9]|[5-8]\\d|9[0-8])|7(0\\d|1[0-8]|2[0-7])|9(0[1-9]|[1-6]\\d|7[0-8]))|16(5[2-9]|[67]\\d)|50([01]\\d|2[1-9]|[34]\\d|5[0-8]))))\\d{10}$", "elo"),
	AURA("^50\\d{14}$", "aura"),
	/**
	 * String.matches must consume the whole input, so the absent trailing $ still rejects longer
	 * numbers.
	 */
	AMEX("^3[47]\\d{13}", "amex"),
	VISA("^4\\d{12,15}$", "visa"),
	/**
	 * matchName here is a pattern accepting "master" or "mastercard", unlike the plain names of
	 * the other flags.
	 */
	MASTERCARD("^(5[1-5]\\d{4}|2(2(2[1-9]\\d{2}|[3-9]\\d{3})|[3-6]\\d{4}|7([01]\\d{3}|20\\d{2})))\\d{10}", "^master($|card)$"),
	HIPERCARD("^(384|606|637)(\\d{10}|\\d{13}|\\d{16})$", "hipercard"),
	DISCOVER("^6[0245]\\d{14}$", "discover"),
	DINERS("^(30[0-59](\\d{11}|\\d{13}))|(3[689](\\d{12}|\\d{14}))$", "diners"),
	JCB("^35\\d{14}$", "jcb");
	

	private String regexValidation;
	private String matchName;

	private CreditCardFlag(String regexValidation, String matchName) {
		this.regexValidation = regexValidation;
		this.matchName = matchName;
	}

	
	public String getMatchName() {
		return matchName;
	}
	public String getRegexValidation() {
		return regexValidation;
	}
	

	/**
	 * Finds the flag for a given credit card number.
	 * 
	 * @param creditCardNumber
	 *            Credit card number, digits only.
	 * @return The flag of the credit card or null if none was found.
	 */
	public static CreditCardFlag getFlagForNumber(String creditCardNumber) {
		// The first flag in declaration order wins; a null number throws NullPointerException.
		for (CreditCardFlag flag : CreditCardFlag.values()) {
			if (creditCardNumber.matches(flag.getRegexValidation())) {
				return flag;
			}
		}
		return null;
	}



	/**
	 * Cached because values() returns a new array on every call.
	 */
	private static CreditCardFlag[] values = CreditCardFlag.values();
	
	/**
	 * Finds the flags with the given name or returns null with the string does
	 * not match any other enum value.
	 * 
	 * @param name
	 *            The name of the flag.
	 * @return The flag with this name or null if none was found.
	 */
	public static CreditCardFlag valueOfOrNull(String name) {
		if (name == null) {
			return null;
		}
		// Shorthand alias; all other names are compared case-insensitively to the constant name,
		// not to matchName.
		if (name.equalsIgnoreCase("master")) {
			return CreditCardFlag.MASTERCARD;
		}
		
		for (CreditCardFlag value : values) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}

}
