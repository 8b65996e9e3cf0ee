/*
 * A Jackson serializer for Currency that replaces the default bean output with a single JSON
 * number.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.Currency;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes a Currency as a number of reais, e.g. 20.5.
 */
public class CurrencySerializer extends StdSerializer<Currency> {

    public CurrencySerializer() {
        // Passing Currency.class lets StdSerializer report the type it handles.
        super(Currency.class);
    }

    @Override
    public void serialize(Currency value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
        // Nulls are not handled here; by default Jackson writes null itself and does not call this
        // method.
        jgen.writeNumber(value.asReais());
    }

}
