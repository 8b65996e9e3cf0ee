/*
 * Publishes TestBeanImpl with the JAX-WS Endpoint API on a loopback port and reads its WSDL to
 * check which operations it exposes. It then calls testWebservice through a client proxy built
 * from that WSDL, and stops the endpoint in finally whether or not the checks pass.
 */
package br.com.lorvidor.rd.parkingplus.rest.core.test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lorvidor.rd.parkingplus.core.test.TestBean;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Service;

import org.junit.jupiter.api.Test;

/**
 * TestBeanImpl published by JAX-WS on loopback and called through its TestBean interface.
 */
class TestBeanImplWebServiceTest {

	@Test
	void publishesTestBeanAndAnswersACall() throws Exception {
		final int port;
		// Binding port 0 picks a free loopback port; the socket is closed before publishing so
		// that the endpoint can bind the same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		final String address = "http://127.0.0.1:" + port + "/testBean";
		final Endpoint endpoint = Endpoint.publish(address, new TestBeanImpl());
		try {
			final String wsdl;
			try (InputStream in = new URL(address + "?wsdl").openStream(); Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
				// With the \A delimiter, next() returns the whole stream as one token.
				wsdl = scanner.useDelimiter("\\A").next();
			}
			assertTrue(wsdl.contains("testWebservice"), wsdl);
			// The Spring callback methods must not appear as web operations.
			assertFalse(wsdl.contains("setApplicationContext") || wsdl.contains("afterPropertiesSet"), wsdl);

			final Service service = Service.create(new URL(address + "?wsdl"),
					new QName("http://test.core.rest.parkingplus.rd.lorvidor.com.br/", "TestBeanImplService"));
			service.getPort(TestBean.class).testWebservice("eco");
		} finally {
			endpoint.stop();
		}
	}
}
