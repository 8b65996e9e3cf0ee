package br.com.lorvidor.rd.parkingplus.core.utils.validator;

public class CheckSumCalculator {

	/**
	 * Calcula o checksum usado no número de CC para validar
	 * o documento.
	 *
	 * @param number
	 *            A string com o documento sem os separadores.
	 * @return O DV para validar o documento.
	 */
	public static Integer checkSumLuhn(String number, Boolean includesDV) {
		if (includesDV) {
			int numberLength = number.length();
			// Drops the trailing check digit so that only the payload is summed.
			number = number.substring(0, numberLength - 1);
		}
		return checkSumLuhn(number);
	}

	/**
	 * Calcula o checksum do número de CC para validar o documento.
	 * <p>
	 * Algoritmo de Luhn.
	 * </p>
	 *
	 * @param number
	 *            A string com o documento sem os separadores.
	 * @return O DV para validar o documento.
	 */
	private static Integer checkSumLuhn(String number) {
		int numberLength = number.length();
		int sum = 0;

		for (int i = 0; i < numberLength; i++) {
			int digit = Character.getNumericValue(number.codePointAt(i));
			// Every second digit, counted from the right starting with the last, is doubled.
			if ((numberLength - i) % 2 == 1) {
				digit = digit * 2;
			}

			// A doubled digit above 9 is replaced by the sum of its digits, e.g. 7*2=14 becomes
			// 1+4=5.
			if (digit > 9) {
				String digits = Integer.toString(digit);
				// digits.codePointAt(0) is the first digit, digits.codePointAt(1) is the second
				digit = Integer.valueOf(Character.getNumericValue(digits.codePointAt(0)))
						+ Integer.valueOf(Character.getNumericValue(digits.codePointAt(1)));
			}

			sum = sum + digit;
		}

		// mod(sum, 10) gives 0 when the remainder is 0, else 10 minus it; sum 67 gives 3.
		return mod(sum, 10);
	}

	/**
	 * Calcula o checksum do CPF para validar o documento.
	 *
	 * @param number
	 *            A string com o documento sem os separadores e com os dois Dígitos
	 *            Verificadores ou não.
	 * @param includesDV
	 *            {@link Boolean} para informar se o número passado já contém os
	 *            dois dígitos verificadores.
	 * @return String com os dígitos verificadores calculados.
	 */
	public static String checkSumCPF(String number, Boolean includesDV) {
		StringBuilder dv = new StringBuilder();
		if (includesDV) {
			int numberLength = number.length();
			// Recomputes both digits from the first nine. Without includesDV only the single next
			// digit for number is returned.
			number = number.substring(0, numberLength - 2);
			dv.append(checkSumCPF(number));
		}

		// The first digit must already be in dv, because the second is computed over number plus
		// that digit.
		return dv.append(checkSumCPF(number + dv)).toString();
	}

	private static Integer checkSumCPF(String number) {
		int numberLength = number.length();
		// Weights run from length+1 down to 2: 10..2 for nine digits, 11..2 for ten.
		int weight = numberLength + 1;
		int sum = 0;

		for (int i = 0; i < numberLength; i++) {
			int digit = Character.getNumericValue(number.codePointAt(i)) * weight;
			sum = sum + digit;
			--weight;
		}

		return mod(sum, 11);
	}

	/**
	 * Calcula o checksum do CNPJ para validar o documento.
	 *
	 * @param number
	 *            A string com o documento sem os separadores e com os dois Dígitos
	 *            Verificadores ou não.
	 * @param includesDV
	 *            {@link Boolean} para informar se o número passado já contém os
	 *            dois dígitos verificadores.
	 * @return String com os dígitos verificadores calculados.
	 */
	public static String checkSumCNPJ(String number, Boolean includesDV) {
		StringBuilder dv = new StringBuilder();
		if (includesDV) {
			int numberLength = number.length();
			number = number.substring(0, numberLength - 2);
			dv.append(checkSumCNPJ(number).toString());
		}

		return dv.append(checkSumCNPJ(number + dv)).toString();
	}

	private static Integer checkSumCNPJ(String number) {
		int numberLength = number.length();
		// For twelve digits the weights are 5,4,3,2,9,8,7,6,5,4,3,2; after 2 they wrap back to 9.
		int weight = numberLength - 7;
		int sum = 0;

		for (int i = 0; i < numberLength; i++) {
			int digit = Character.getNumericValue(number.codePointAt(i)) * weight;
			sum = sum + digit;
			weight = weight > 2 ? weight - 1 : 9;
		}

		return mod(sum, 11);
	}

	/**
	 * DV = mod - resto (number dividido por mod). Se o resto é menor que mod - 9 =>
	 * retorna 0
	 *
	 * @param number
	 *            O resultado da soma dos produtos.
	 * @param mod
	 *            O módulo para a operação.
	 * @return O dígito verificador.
	 */
	private static Integer mod(int number, int mod) {
		final int digit = number % mod;
		// With mod 11, remainders 0 and 1 give 0 and others give 11-r; sum 102 leaves 3, giving 8.
		return (digit < mod - 9) ? 0 : mod - digit;
	}
}
