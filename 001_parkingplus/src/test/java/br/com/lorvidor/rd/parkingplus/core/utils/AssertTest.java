/*
 * Feeds the argument checks of Assert values on each side of their limits: the accepted ones share
 * one assertDoesNotThrow block, and each rejected one has its own assertThrows.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Argument assertions.
 */
class AssertTest {

	@Test
	void acceptsArgumentsWithinTheRules() {
		assertDoesNotThrow(() -> {
			// Both bounds are inclusive: 3 passes for 1..3, and 4 fails in the next test.
			Assert.inRange("vagas", 3, 1, 3);
			// greaterThan and lessThan are strict, so 5 against 5 fails both of them.
			Assert.greaterThan("n", 6, 5);
			Assert.notBlank("placa", "ABC1234");
			Assert.match("placa", "ABC1234", "[A-Z]{3}\\d{4}");
			Assert.jpaQlName("p.name_1");
			// Any non-zero long counts as having a value, even a negative one; only 0 fails.
			Assert.longHasValue("id", -1L);
			Assert.equals(null, null);
			Assert.compare(1, 2, 1);
			Assert.contains("tipo", "b", new Object[] { "a", "b" });
			Assert.sameElements(Arrays.asList(1, 2), Arrays.asList(1, 2));
		});
	}

	@Test
	void rejectsArgumentsOutsideTheRules() {
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> Assert.inRange("vagas", 4, 1, 3));
		// The message starts with the argument name and the rejected value in brackets.
		assertTrue(e.getMessage().startsWith("vagas value [4]"), e.getMessage());
		assertThrows(IllegalArgumentException.class, () -> Assert.greaterThan("n", 5, 5));
		assertThrows(IllegalArgumentException.class, () -> Assert.lessThan("n", 5, 5));
		assertThrows(IllegalArgumentException.class, () -> Assert.notBlank("placa", "  "));
		assertThrows(IllegalArgumentException.class, () -> Assert.match("placa", "ABC12345", "[A-Z]{3}\\d{4}"));
		assertThrows(IllegalArgumentException.class, () -> Assert.jpaQlName("p-name"));
		assertThrows(IllegalArgumentException.class, () -> Assert.longHasValue("id", 0L));
		assertThrows(IllegalArgumentException.class, () -> Assert.equals(null, "x"));
		assertThrows(IllegalArgumentException.class, () -> Assert.contains("tipo", "c", new Object[] { "a", "b" }));
		// The same elements in a different order fail, so order matters.
		assertThrows(IllegalArgumentException.class, () -> Assert.sameElements(Arrays.asList(1, 2), Arrays.asList(2, 1)));
		// NaN must be rejected, even though it is neither below 0 nor above 1.
		assertThrows(IllegalArgumentException.class, () -> Assert.inRange("taxa", Float.NaN, 0f, 1f));
		// compare fails with an AssertionError rather than an IllegalArgumentException.
		assertThrows(AssertionError.class, () -> Assert.compare(-1, 2, 1));
	}
}
