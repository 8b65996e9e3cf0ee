/*
 * Lets a builder take a zoned, local or instant time through one abstract setter; the other two
 * forms are converted in the JVM default zone, with null passed through.
 */
package br.com.lorvidor.rd.parkingplus.java8.utils.lang;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Setter interface with chained return.
 */
@FunctionalInterface
public interface ZonedDateTimeChainedSetter<B> {

    public B from(ZonedDateTime value);

    public default B from(LocalDateTime value) {
        // atZone resolves local times that fall in a daylight-saving gap or overlap using the
        // default rules of java.time.
        return from(value == null ? null : value.atZone(ZoneId.systemDefault()));
    }

    public default B from(Instant value) {
        return from(value == null ? null : value.atZone(ZoneId.systemDefault()));
    }



}

/* EOF */
