/*
 * Keeps one TCP connection to a Harpia camera open, with one thread reading its messages and
 * another sending periodic keep-alive JSON. start opens the socket, starts run on a new reader
 * thread, and then blocks the caller in keepAliveLoop until a keep-alive cannot be sent. The two
 * threads share the connected flag and the ClientSocket. When the stream ends, the reader clears
 * the flag, so the next keep-alive fails and the loop closes the socket. Each arriving message is
 * parsed and published through HarpiaDriverCommons, which is built with the registry's UUID.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client.ClientSocket;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.exceptions.LprPublicationException;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.harpia.LprHarpiaJsonKeepAlive;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LprReadingPlatePlateImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.registration.impl.LprRegistryHarpiaTcp;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.drivers.commons.HarpiaDriverCommons;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HarpiaTcpDriverImpl implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(HarpiaTcpDriverImpl.class);


	private final LprRegistryHarpiaTcp lprRegistryHarpiaTcp;

	private final HarpiaDriverCommons harpiaDriverCommons;


	private ClientSocket clientSocket;
	private Long readingCounter = 0L;
	/**
	 * Volatile because the reader thread writes it and the keep-alive thread reads it.
	 */
	private volatile boolean connected = false;


	public HarpiaTcpDriverImpl(LprRegistryHarpiaTcp lprRegistryHarpiaTcp) {
		this.lprRegistryHarpiaTcp = lprRegistryHarpiaTcp;
		this.harpiaDriverCommons = new HarpiaDriverCommons(lprRegistryHarpiaTcp.getUuid());
	}


	public boolean isConnected() {
		return connected;
	}



	/**
	 * Blocks the caller for the whole connection lifetime and does nothing if already connected.
	 * If the Socket constructor fails, or the port is not numeric, the call throws before the flag
	 * is set, so connected stays false.
	 */
	public void start() throws IOException {

		if ( !this.connected ) {

			Socket socket = new Socket(lprRegistryHarpiaTcp.getIpCam(), Integer.parseInt(lprRegistryHarpiaTcp.getPort()));
			this.clientSocket = new ClientSocket(socket);

			this.connected = true;

			LOGGER.info(String.format("Harpia TCP connected on host %s, port %s", lprRegistryHarpiaTcp.getIpCam(), lprRegistryHarpiaTcp.getPort()));

			new Thread(this).start();

			keepAliveLoop();

		}
	}


	private void keepAliveLoop() {


		// Starting at the current time makes the first pass send at once; isAlive starts false, so
		// without that first send the do-while would exit after one pass.
		long nextKeepAliveMs = new Date().getTime();
		long currentTimeMs;
		boolean isAlive = false;

		try {

			do {

				// Between sends the loop polls the clock without sleeping.
				currentTimeMs = new Date().getTime();

				if ( nextKeepAliveMs <= currentTimeMs ) {

					nextKeepAliveMs = currentTimeMs + lprRegistryHarpiaTcp.getTimeoutKeepAlive();

					String keepAlivePayload =  generateKeepAlive();

					LOGGER.debug(String.format("Sending KeepAlive - Harpia TCP: host %s, port %s, payload: %s", lprRegistryHarpiaTcp.getIpCam(), lprRegistryHarpiaTcp.getPort(), keepAlivePayload));

					// Checking connected first stops the loop at the next keep-alive once the
					// reader has seen end of stream.
					isAlive = connected && clientSocket.sendMsg(keepAlivePayload);

					if ( !isAlive ) {
						LOGGER.error(String.format("Error Sending KeepAlive - Harpia TCP: host %s, port %s - DISCONNECTING",
								lprRegistryHarpiaTcp.getIpCam(), lprRegistryHarpiaTcp.getPort()));
					}

				}

			} while (isAlive);

		} finally {
			// Runs however the loop ends, including on an exception, so the flag is cleared and
			// the socket closed.
			connected = false;
			clientSocket.close();
		}

	}


	@Override
	public void run() {

		String msg;

		// Messages are handled in arrival order on this thread until getMessage returns null.
		while ( (msg = clientSocket.getMessage()) != null ) {
			handleMessageArrived(msg);
		}

		connected = false;

	}


	/**
	 * Parse and publish failures are logged for each message and do not stop the reader loop; a
	 * null reading is skipped.
	 */
	private void handleMessageArrived(String message) {


		try {

			LprReadingPlatePlateImpl lprReadingPlatePlate;

			lprReadingPlatePlate = harpiaDriverCommons.readMessage(message);

			if ( lprReadingPlatePlate != null )
				harpiaDriverCommons.publish(lprReadingPlatePlate);


		} catch (JsonProcessingException e) {
			LOGGER.error(String.format("Error reading arrived message from Harpia on host %s, port %s, cause %s",
					lprRegistryHarpiaTcp.getIpCam(), lprRegistryHarpiaTcp.getPort(), e.getMessage()), e);
		} catch (LprPublicationException e) {
			LOGGER.error(String.format("Error publishing to client on host %s, port %s, cause %s",
					lprRegistryHarpiaTcp.getIpCam(), lprRegistryHarpiaTcp.getPort(), e.getMessage()), e);
		}


	}





	/**
	 * The timestamp uses the default time zone, with milliseconds and an offset such as +HH:MM, or
	 * Z at zero offset; returns null if serialization throws.
	 */
	private String generateKeepAlive() {

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

		TimeZone tz = Calendar.getInstance().getTimeZone();
		sdf.setTimeZone(TimeZone.getTimeZone(tz.getID()));

		String timeStamp = sdf.format(date);

		LprHarpiaJsonKeepAlive keepAliveJson = new LprHarpiaJsonKeepAlive();
		keepAliveJson.setType("keep-alive");
		keepAliveJson.setTimeStamp(timeStamp);

		ObjectMapper objectMapper = new ObjectMapper();

		String jsonStr = null;

		try {
			jsonStr = objectMapper.writeValueAsString(keepAliveJson);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonStr;

	}





	public LprRegistryHarpiaTcp getLprRegistryHarpiaTcp() {
		return lprRegistryHarpiaTcp;
	}

	public Long getReadingCounter() {
		return readingCounter;
	}

	public void setReadingCounter(Long readingCounter) {
		this.readingCounter = readingCounter;
	}


}
