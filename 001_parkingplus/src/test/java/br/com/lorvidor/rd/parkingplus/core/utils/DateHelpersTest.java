/*
 * Checks the date helpers and the shared date and number formats, with the JVM default zone set to
 * America/Sao_Paulo before each test and restored afterwards. The expected strings are local
 * times, so they hold only under that zone. The last test runs four threads against the same two
 * format objects and fails if any format-then-parse round trip comes back different.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.text.ThreadSafeDateFormat;
import br.com.lorvidor.rd.parkingplus.core.text.ThreadSafeNumberFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Date helpers and the thread-safe formats, in America/Sao_Paulo.
 */
class DateHelpersTest {

	/**
	 * Keeps the zone that was in force so restoreZone can put it back and not leak the change into
	 * other test classes.
	 */
	private TimeZone previous;

	@BeforeEach
	void useSaoPaulo() {
		previous = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
	}

	@AfterEach
	void restoreZone() {
		TimeZone.setDefault(previous);
	}

	@Test
	void localEpochBecomesTheSameLocalTime() {
		final ThreadSafeDateFormat format = new ThreadSafeDateFormat("yyyy-MM-dd HH:mm");
		// Local midnight of 1 Jan 1970 in this zone is 03:00 UTC, so the epoch value is 3 hours of
		// milliseconds.
		assertEquals(3 * DateUtils.MILISSEGUNDOS_EM_UMA_HORA, DateUtils.dateFromLocalEpoch(0).getTime());
		assertEquals("1970-01-01 00:00", format.format(DateUtils.dateFromLocalEpoch(0)));
	}

	@Test
	void convertsAndFormatsIntervals() throws Exception {
		final ThreadSafeDateFormat format = new ThreadSafeDateFormat("dd/MM/yyyy HH:mm:ss");
		// The long holds yyyyMMddHHmmss in UTC; 10:15 UTC is 07:15 at UTC-3.
		assertEquals("26/03/2018 07:15:00", format.format(DateUtils.converterUtcToLocalTime(20180326101500L)));
		// 262801032 ms is 3 days (259200000) plus 1 h (3600000) plus 1 s plus 32 ms; zero minutes
		// still print as 00m, while 140 ms alone prints only the ms part.
		assertEquals("3dias 1h 00m 01s 032ms", DateUtils.milisegundosParaIntervalo(262801032L));
		assertEquals("140ms", DateUtils.milisegundosParaIntervalo(140));
		final Date day = format.parse("26/03/2018 08:00:00");
		// The end of the day is the next midnight, not 23:59:59.
		assertEquals("27/03/2018 00:00:00", format.format(DateUtils.dataFinal(day)));
		// The HH:mm string is added to the date, so 08:00 plus 01:30 gives 09:30.
		assertEquals("26/03/2018 09:30:00", format.format(DateUtils.dataSomandoIntervalo(day, "01:30")));
	}

	@Test
	void timeWindowIncludesBothEndsAndIgnoresTheDay() throws Exception {
		final ThreadSafeDateFormat format = new ThreadSafeDateFormat("dd/MM/yyyy HH:mm");
		final Date start = format.parse("01/01/2018 08:00");
		final Date end = format.parse("01/01/2018 18:00");
		// Only the time of day is compared, so dates years apart still match, and both 08:00 and
		// 18:00 count as inside.
		assertTrue(DateUtils.horarioDentroDoIntervalo(start, end, format.parse("15/07/2023 08:00")));
		assertTrue(DateUtils.horarioDentroDoIntervalo(start, end, format.parse("15/07/2023 18:00")));
		assertFalse(DateUtils.horarioDentroDoIntervalo(start, end, format.parse("15/07/2023 18:01")));
	}

	@Test
	void sharedFormatsStayCorrectAcrossThreads() throws Exception {
		final ThreadSafeDateFormat dates = new ThreadSafeDateFormat("yyyyMMddHHmmss");
		final ThreadSafeNumberFormat numbers = new ThreadSafeNumberFormat("0000");
		final ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			final List<Future<Boolean>> results = new ArrayList<>();
			for (int t = 0; t < 4; t++) {
				final int offset = t;
				results.add(pool.submit(() -> {
					for (int i = 0; i < 500; i++) {
						// Each thread covers its own 500 whole days and its own numbers from
						// 0..1999, split by offset, so the threads format different values at the
						// same time.
						final Date date = new Date((offset * 500L + i) * 86_400_000L);
						final int n = offset * 500 + i;
						if (!date.equals(dates.parse(dates.format(date)))
								|| n != numbers.parse(numbers.format(n)).intValue()) {
							return false;
						}
					}
					return true;
				}));
			}
			for (Future<Boolean> result : results) {
				// get rethrows any exception from a thread, so a parse failure also fails the
				// test.
				assertTrue(result.get());
			}
		} finally {
			pool.shutdownNow();
		}
	}
}
