/*
 * Checks that coalesce returns the first non-null argument, and that lookupPropertyOrEnvironment
 * prefers a system property to the environment and both to the default. It also checks that
 * LazyToString runs its supplier again on each toString, and that ZonedDateTimeChainedSetter
 * converts through the JVM default zone. The global state changed here, a system property and the
 * default time zone, is restored in finally blocks.
 */
package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * LangUtils, LazyToString and ZonedDateTimeChainedSetter.
 */
class LangHelpersTest {

    @Test
    void propertyWinsOverEnvironmentWhichWinsOverDefault() {
        assertEquals("b", LangUtils.coalesce(null, "b", "c"));
        assertNull(LangUtils.coalesce((String) null));
        final String name = "PATH";
        // With no PATH system property set, the result is whatever the environment holds, or the
        // default if PATH is unset.
        assertEquals(System.getenv(name), LangUtils.lookupPropertyOrEnvironment(name, "padrao"));
        System.setProperty(name, "da-propriedade");
        try {
            assertEquals("da-propriedade", LangUtils.lookupPropertyOrEnvironment(name, "padrao"));
        } finally {
            System.clearProperty(name);
        }
        // A name set in neither place falls back to the default.
        assertEquals("padrao", LangUtils.lookupPropertyOrEnvironment("LANG_TEST_NO_SUCH_NAME", "padrao"));
    }

    @Test
    void lazyToStringComputesOnEachCallOnly() {
        final AtomicInteger calls = new AtomicInteger();
        final LazyToString lazy = LazyToString.lazyToString(() -> "chamada " + calls.incrementAndGet());
        // Building the wrapper does not run the supplier; each string conversion runs it again, so
        // the counter advances.
        assertEquals(0, calls.get());
        assertEquals("chamada 1", lazy.toString());
        assertEquals("chamada 2", String.valueOf(lazy));
    }

    @Test
    void chainedSetterPlacesLocalTimesInTheDefaultZone() {
        final TimeZone previous = TimeZone.getDefault();
        // This zone is three hours behind UTC on the chosen day, so 13:45 local is 16:45Z, and
        // 13:00Z reads back as 10:00 local.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        try {
            final ZonedDateTimeChainedSetter<ZonedDateTime> setter = value -> value;
            final ZonedDateTime zoned = setter.from(LocalDateTime.of(2024, 1, 31, 13, 45));
            assertEquals(ZoneId.of("America/Sao_Paulo"), zoned.getZone());
            assertEquals(Instant.parse("2024-01-31T16:45:00Z"), zoned.toInstant());
            assertEquals(LocalDateTime.of(2024, 1, 31, 10, 0), setter.from(Instant.parse("2024-01-31T13:00:00Z")).toLocalDateTime());
            // A null local time gives null, not an exception.
            assertNull(setter.from((LocalDateTime) null));
        } finally {
            TimeZone.setDefault(previous);
        }
    }
}
