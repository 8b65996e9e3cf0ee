/*
 * Reads a SOAP envelope from raw bytes and turns its body into an object of the given JAXB class.
 * The body content is extracted as a DOM document and then unmarshalled with a JAXBContext built
 * for that class on every call.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.javax;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class XmlUtil {
    public static <T> T unmarshalEnvelope(final byte[] envelope, final Class<T> clazz) throws SOAPException, JAXBException, IOException {
        try (final ByteArrayInputStream input = new ByteArrayInputStream(envelope)) {
            SOAPMessage message = MessageFactory.newInstance().createMessage(null, input);
            Unmarshaller unmarshaller = JAXBContext.newInstance(clazz).createUnmarshaller();
            // extractContentAsDocument throws SOAPException unless the body has exactly one child
            // element.
            return (T) unmarshaller.unmarshal(message.getSOAPBody().extractContentAsDocument());
        }
    }
}
