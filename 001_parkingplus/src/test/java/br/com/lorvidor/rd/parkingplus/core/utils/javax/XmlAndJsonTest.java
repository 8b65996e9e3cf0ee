/*
 * Checks the XML and JSON helpers with small fixed inputs. XmlUtil takes a SOAP envelope as bytes
 * and unmarshals the single element of its body into a JAXB class. XStreamUtils builds an XStream
 * that reads back allowed classes and refuses others, and the Joda serializer writes local
 * date-times without milliseconds.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.javax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.lorvidor.rd.parkingplus.core.spring.formatters.JsonLocalDateTimeSerializer;
import br.com.lorvidor.rd.parkingplus.core.utils.XStreamUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ForbiddenClassException;

import java.nio.charset.StandardCharsets;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.soap.SOAPException;

import org.joda.time.LocalDateTime;
import org.junit.jupiter.api.Test;

/**
 * XmlUtil on a SOAP envelope, XStreamUtils and JsonLocalDateTimeSerializer.
 */
class XmlAndJsonTest {

	/**
	 * The root element is in the urn:lpr namespace, and its fields map to unqualified child
	 * elements, as the test XML writes them.
	 */
	@XmlRootElement(name = "leitura", namespace = "urn:lpr")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Leitura {
		String placa;
		int camera;
	}

	/**
	 * Wraps the given body in a SOAP 1.1 envelope with an empty header and encodes it as UTF-8.
	 */
	private static byte[] envelope(String body) {
		return ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Header/><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void unmarshalsTheBodyOfASoapEnvelope() throws Exception {
		final Leitura leitura = XmlUtil.unmarshalEnvelope(
				envelope("<l:leitura xmlns:l=\"urn:lpr\"><placa>ABC1D23</placa><camera>7</camera></l:leitura>"), Leitura.class);
		assertEquals("ABC1D23", leitura.placa);
		assertEquals(7, leitura.camera);
	}

	@Test
	void rejectsABodyWithoutExactlyOneElement() {
		final String one = "<l:leitura xmlns:l=\"urn:lpr\"><placa>A</placa></l:leitura>";
		// Two elements in the body and input that is not XML both end in SOAPException.
		assertThrows(SOAPException.class, () -> XmlUtil.unmarshalEnvelope(envelope(one + one), Leitura.class));
		assertThrows(SOAPException.class, () -> XmlUtil.unmarshalEnvelope("not xml".getBytes(StandardCharsets.UTF_8), Leitura.class));
	}

	@Test
	void safeXStreamReadsOnlyAllowedTypes() {
		final XStream xStream = XStreamUtils.newSafeXStream();
		final Leitura leitura = new Leitura();
		leitura.placa = "ABC1234";
		leitura.camera = 3;
		// The round trip through toXML and fromXML keeps both fields, so this test class is among
		// the allowed types.
		final Leitura back = (Leitura) xStream.fromXML(xStream.toXML(leitura));
		assertEquals("ABC1234", back.placa);
		assertEquals(3, back.camera);
		// A type outside the allowed set is refused when reading.
		assertThrows(ForbiddenClassException.class, () -> xStream.fromXML("<java.util.HashMap/>"));
	}

	@Test
	void jodaLocalDateTimeIsWrittenToTheSecond() throws Exception {
		final ObjectMapper mapper = new ObjectMapper().registerModule(
				new SimpleModule().addSerializer(LocalDateTime.class, new JsonLocalDateTimeSerializer()));
		// The 123 ms are dropped, and the output stops at seconds.
		assertEquals("\"2024-01-31T13:45:07\"", mapper.writeValueAsString(new LocalDateTime(2024, 1, 31, 13, 45, 7, 123)));
	}
}
