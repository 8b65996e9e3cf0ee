/*
 * A Jackson serializer that writes an OffsetDateTime as a single JSON string.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a OffsetDateTime as ISO text, e.g. 2020-01-31T13:45:00-03:00.
 */
public class OffsetDateTimeSerializer extends StdSerializer<OffsetDateTime> {

    public OffsetDateTimeSerializer() {
        super(OffsetDateTime.class);
    }

    @Override
    public void serialize(OffsetDateTime value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // The offset comes from the value itself, not from the JVM zone; a zero offset prints as Z
        // rather than +00:00.
        jgen.writeString(DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value));
    }

}
