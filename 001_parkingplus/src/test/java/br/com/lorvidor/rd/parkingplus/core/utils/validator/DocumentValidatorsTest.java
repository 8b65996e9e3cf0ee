/*
 * Exercises the document validators only through WPSDocumentValidator.isValid and isValidRegex, so
 * each assertion pins what a caller sees: a plain boolean, with an exception from a validator
 * reported as false. The tests cover accepted documents of each kind, wrong check digits and
 * repeated-digit documents, and password composition. They also cover Luhn checks on cards of
 * different lengths, unknown card flags, and regex matching that gives the same answer whichever
 * validator is passed.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.utils.validator.enums.CreditCardFlag;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The validators as a caller uses them, through WPSDocumentValidator.
 */
class DocumentValidatorsTest {

	/**
	 * Sends every check through the facade rather than the validator's own isValid, so a validator
	 * that throws still yields false here.
	 */
	private static boolean valid(WPSValidator validator, String document) {
		return WPSDocumentValidator.isValid(validator, document);
	}

	@Test
	void validatesDocumentsOfEachKind() {
		// Formatted input with dots, dashes, slashes and spaces must be accepted for CPF, CNPJ and
		// card numbers alike.
		assertTrue(valid(CPFValidator.getInstance(), "529.982.247-25"));
		assertTrue(valid(CNPJValidator.getInstance(), "11.222.333/0001-81"));
		assertTrue(valid(CreditCardValidator.getInstance(), "4111 1111 1111 1111"));
		// The flag lookup is given digits only, without the spaces the validator accepted on the
		// line above.
		assertEquals(CreditCardFlag.VISA, CreditCardFlag.getFlagForNumber("4111111111111111"));
		assertEquals(CreditCardFlag.HIPERCARD, CreditCardFlag.getFlagForNumber("6062825624254001"));
		// Both the three-letter, four-digit plate and the form with a letter in fifth place pass,
		// and lower case is accepted.
		assertTrue(valid(LicensePlateValidator.getInstance(), "ABC-1234"));
		assertTrue(valid(LicensePlateValidator.getInstance(), "abc1d23"));
		// Upper case, lower case, digit and symbol at a sufficient length: the passing case that
		// the password test breaks one rule at a time.
		assertTrue(valid(PasswordValidator.getInstance(), "Segura#2024"));
		// The empty string is valid for EmptyOrNullValidator, while a single space is rejected in
		// the next test.
		assertTrue(valid(new EmptyOrNullValidator(), ""));
		// Called directly with digits only; a 14-digit CNPJ passes the combined CPF-or-CNPJ check.
		assertTrue(WPSValidators.isCpfOuCpnjSomenteNumeros("11222333000181"));
	}

	@Test
	void rejectsWrongCheckDigitsAndDegenerateDocuments() {
		// The same CPF as the accepted one with the last check digit lowered by one, so the
		// check-digit arithmetic itself is tested, not just the layout.
		assertFalse(valid(CPFValidator.getInstance(), "529.982.247-24"));
		// All-zero documents produce matching check digits, so rejecting them needs a separate
		// rule against repeated digits.
		assertFalse(valid(CPFValidator.getInstance(), "000.000.000-00"));
		assertFalse(valid(CPFValidator.getInstance(), "abc"));
		assertFalse(valid(CNPJValidator.getInstance(), "11.222.333/0001-18"));
		assertFalse(valid(CNPJValidator.getInstance(), "00000000000000"));
		assertFalse(valid(CreditCardValidator.getInstance(), "4111111111111112"));
		// Two letters and five digits match neither plate layout.
		assertFalse(valid(LicensePlateValidator.getInstance(), "AB-12345"));
		assertFalse(valid(new EmptyOrNullValidator(), " "));
		// formatted input has the wrong raw length for the digits-only check
		assertFalse(WPSValidators.isCpfSomenteNumeros("529.982.247-25"));
	}

	@Test
	void passwordNeedsEveryCharacterClassAndLength() {
		// Each case drops one requirement: no upper case, no symbol, only four characters, and
		// null.
		assertFalse(valid(PasswordValidator.getInstance(), "segura#2024"));
		assertFalse(valid(PasswordValidator.getInstance(), "Segura2024"));
		assertFalse(valid(PasswordValidator.getInstance(), "Sg#1"));
		assertFalse(valid(PasswordValidator.getInstance(), null));
	}

	@Test
	void luhnChecksEvenAndOddLengthCardNumbers() {
		// 15 digits (AMEX) and 13 digits (VISA): the payload before the check digit has even length
		assertTrue(valid(CreditCardValidator.getInstance(), "378282246310005"));
		assertTrue(valid(CreditCardValidator.getInstance(), "4222222222222"));
		// The same AMEX number with its check digit off by one.
		assertFalse(valid(CreditCardValidator.getInstance(), "378282246310006"));
	}

	@Test
	void creditCardRejectsUnknownFlagsAndNonNumbers() {
		// This number passes the Luhn sum (140, a multiple of 10), so the rejection comes from the
		// unknown flag rather than the checksum.
		assertFalse(valid(CreditCardValidator.getInstance(), "9999999999999995"));
		// normalizeNumber throws for the card validator; WPSDocumentValidator turns that into false
		assertThrows(IllegalArgumentException.class, () -> CreditCardValidator.getInstance().isValid("visa"));
		assertFalse(valid(CreditCardValidator.getInstance(), "visa"));
	}

	@Test
	void isValidRegexMatchesAnyRegexOfTheList() {
		// One formatted pattern and one digits-only pattern; a value passes when it matches either
		// of them.
		final List<String> regexes = Arrays.asList("\\d{3}\\.\\d{3}\\.\\d{3}-\\d{2}", "\\d{11}");
		// The expected results are the same for every validator, so the regex check must not
		// depend on the validator's own rules.
		final WPSValidator[] validators = { CPFValidator.getInstance(), CNPJValidator.getInstance(),
				CreditCardValidator.getInstance(), PasswordValidator.getInstance(), new EmptyOrNullValidator(),
				LicensePlateValidator.getInstance() };
		for (WPSValidator validator : validators) {
			final String name = validator.getClass().getSimpleName();
			assertEquals(Boolean.TRUE, WPSDocumentValidator.isValidRegex(validator, "529.982.247-25", regexes), name);
			assertEquals(Boolean.TRUE, WPSDocumentValidator.isValidRegex(validator, "52998224725", regexes), name);
			// Ten digits match neither pattern.
			assertEquals(Boolean.FALSE, WPSDocumentValidator.isValidRegex(validator, "5299822472", regexes), name);
			// A null value must give FALSE, not an exception.
			assertEquals(Boolean.FALSE, WPSDocumentValidator.isValidRegex(validator, null, regexes), name);
			// An empty pattern list matches nothing, even for a well-formed value.
			assertEquals(Boolean.FALSE, WPSDocumentValidator.isValidRegex(validator, "52998224725", Collections.<String>emptyList()), name);
		}
	}
}
