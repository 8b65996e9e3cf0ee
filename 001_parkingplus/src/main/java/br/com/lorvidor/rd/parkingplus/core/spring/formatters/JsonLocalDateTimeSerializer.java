/*
 * Jackson serializer that writes a Joda LocalDateTime as a JSON string of ISO date, a literal T
 * and hour:minute:second. The formatter is built once into a static field and shared by every
 * call.
 */
package br.com.lorvidor.rd.parkingplus.core.spring.formatters;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimePrinter;
import org.joda.time.format.ISODateTimeFormat;

public class JsonLocalDateTimeSerializer extends JsonSerializer<LocalDateTime> {

	/**
	 * Only whole seconds are printed, with no fraction or offset, so 10:15:30.500 is written as
	 * T10:15:30.
	 */
	private static final DateTimePrinter BASE_PRINTER =
			new DateTimeFormatterBuilder()
				.append(ISODateTimeFormat.date())
				.appendLiteral('T')
				.append(ISODateTimeFormat.hourMinuteSecond())
				.toPrinter();
	
	/**
	 * The UTC zone only affects instants; a LocalDateTime has no zone, so its own field values are
	 * printed unchanged.
	 */
	private static final DateTimeFormatter FORMAT_LOCAL = new DateTimeFormatterBuilder().append(BASE_PRINTER)
			.toFormatter().withZone(DateTimeZone.UTC);

	@Override
	public void serialize(LocalDateTime value, JsonGenerator jgen, SerializerProvider provider)
			throws IOException {
		jgen.writeString(FORMAT_LOCAL.print(value));

	}

}
