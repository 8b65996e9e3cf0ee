/*
 * A Jackson serializer that writes a LocalDateTime as a single JSON string.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a LocalDateTime as ISO text, e.g. 2020-01-31T13:45:00, with no offset.
 */
public class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

    public LocalDateTimeSerializer() {
        super(LocalDateTime.class);
    }

    @Override
    public void serialize(LocalDateTime value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // ISO_LOCAL_DATE_TIME always prints seconds but prints a fraction only when it is
        // non-zero, using as few digits as needed, so 500 ms after 13:45:00 gives 13:45:00.5.
        jgen.writeString(DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(value));
    }

}
