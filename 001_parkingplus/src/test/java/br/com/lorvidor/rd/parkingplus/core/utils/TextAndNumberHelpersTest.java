/*
 * Checks the string, number, money, encoding and check-digit helpers with fixed inputs and
 * expected outputs. The last test draws 200 pairs of values from a Random with a fixed seed, so
 * every run sees the same values.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * String, number and money helpers, and ticket and card check digits.
 */
class TextAndNumberHelpersTest {

	@Test
	void formatsMoneyAndConvertsCents() {
		// The amount is in cents: -12345 gives -123,45, and amounts under one unit keep the
		// leading zero and the sign, as in 0,05 and -0,50.
		assertEquals("-123,45", StringUtils.formatarMoeda(-12345, ','));
		assertEquals("0,05", StringUtils.formatarMoeda(5, ','));
		assertEquals("-0,50", StringUtils.formatarMoeda(-50, ','));
		assertEquals("12,50", StringUtils.formatarMoeda("12.5"));
		assertEquals("12,00", StringUtils.formatarMoeda("12"));
		// Null formats as zero rather than failing.
		assertEquals("0,00", StringUtils.formatarMoeda((String) null));
		assertEquals(new BigDecimal("12.34"), BigDecimalUtils.centsToBigDecimal(1234));
		// 1.235 rounds up at the half to 124 cents.
		assertEquals(124, BigDecimalUtils.cents(new BigDecimal("1.235")));
		assertTrue(BigDecimalUtils.isNullOrZero(new BigDecimal("0.00")));
		// 2/3 comes back with three decimal places.
		assertEquals(new BigDecimal("0.667"), BigDecimalUtils.valueOfDivision(2, 3));
		assertNull(NumberUtils.toIntOrNull("12a"));
		// 42 is clamped to the upper bound 10.
		assertEquals(10, NumberUtils.coerceIn(42, 0, 10));
	}

	@Test
	void normalizesStrings() {
		// Accents and the ! are removed, while the hyphen and the spaces stay.
		assertEquals("Rua 10 - Sao Paulo", StringUtils.normalizeStringWithHyphen("Rua 10 - São Paulo!"));
		// true gives lower case with every space removed, double spaces included.
		assertEquals("acaonumero10", StringUtils.normalizeString("Ação  Número 10", true));
		assertEquals("11122233", StringUtils.normalizeNumber("11.122-233"));
		// Separators with no digits fail, and so does a letter among the digits.
		assertThrows(IllegalArgumentException.class, () -> StringUtils.normalizeNumber(" - "));
		assertThrows(IllegalArgumentException.class, () -> StringUtils.normalizeNumber("12a"));
		assertEquals("Ma**a", StringUtils.maskName("Maria"));
	}

	@Test
	void encodesAndChecksums() {
		final String encoded = Base64Utils.encode("ação?>");
		// No =, + or / appears in the result, yet it still decodes back to the input.
		assertFalse(encoded.contains("=") || encoded.contains("+") || encoded.contains("/"), encoded);
		assertEquals("ação?>", Base64Utils.decodeToString(encoded));
		// CBF43926 is the standard CRC-32 check value for 123456789; the empty string gives eight
		// zeros.
		assertEquals("CBF43926", Crc32.of("123456789"));
		assertEquals("00000000", Crc32.of(""));
	}

	@Test
	void ticketAndCardCheckDigits() {
		// Two check digits are appended to the number; TicketUtils.calculaCRC returns the same
		// full string.
		assertEquals("100000000012", CRC.adicionarCRC("1000000000"));
		assertEquals("1254", TicketUtils.calculaCRC("12"));
		final String ticket = CRC.adicionarCRC("4711084215");
		assertEquals(ticket, TicketUtils.calculaCRC("4711084215"));
		assertTrue(CRC.calculaCRCTicket(ticket));
		assertTrue(CRC.calculaCRCCartao(CRC.adicionarCRC("98765")));
		// Adding 1 to the last digit, with 9 wrapping to 0, must break the check.
		assertFalse(CRC.calculaCRCTicket(ticket.substring(0, 11) + ((ticket.charAt(11) - '0' + 1) % 10)));
		// A five-digit string fails the ticket check.
		assertFalse(CRC.calculaCRCTicket("12345"));
	}

	@Test
	void randomStaysInItsHalfOpenRange() {
		final Random random = new Random(7);
		for (int i = 0; i < 200; i++) {
			final int value = RandomUtils.nextInt(random, 5, 8);
			assertTrue(value >= 5 && value < 8, Integer.toString(value));
			final int negative = RandomUtils.nextInt(random, -3, 0);
			assertTrue(negative >= -3 && negative < 0, Integer.toString(negative));
		}
		// A lower bound above the upper bound throws InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> RandomUtils.nextInt(9, 8));
	}
}
