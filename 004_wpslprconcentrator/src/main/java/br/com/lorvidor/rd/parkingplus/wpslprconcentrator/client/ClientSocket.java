/*
 * A blocking socket wrapper that exchanges length-framed text messages. Each message is a 4-byte
 * little-endian count of UTF-8 bytes followed by the bytes themselves. sendMsg writes the frame
 * and reports failure as false, and getMessage reads one frame and reports failure as null. The
 * framed reads and writes go straight to the socket streams. The BufferedReader and PrintWriter
 * built in the constructor are used only by getMessageLine and close.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.client;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ClientSocket implements Closeable {

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	public ClientSocket(final Socket socket) throws IOException {
		this.socket = socket;
		// The reader decodes with the platform default charset, not UTF-8, and it can buffer bytes
		// ahead, so reading through it and through the raw stream on the same socket can split
		// data between them.
		this.in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Auto-flush is on, so println calls on out are flushed immediately.
		this.out = new PrintWriter(socket.getOutputStream(), true);
	}

	public boolean sendMsg(final String msg) {
		try {
			// The size frame, the payload's UTF-8 byte count, is sent before the payload. Failures
			// give false, never an exception.
			sendSizeMessage(msg.getBytes(StandardCharsets.UTF_8).length);
			sendPayloadMessage(msg);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null on an I/O error, on end of stream before a size arrives, on a size of zero or
	 * less, and when no payload bytes are read.
	 */
	public String getMessage() {
		try {
			return getMessageBuffer();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the 4-byte little-endian prefix that readSizeMessage reads: 16 gives 10 00 00 00.
	 */
	private void sendSizeMessage(final int size) throws IOException {
		// A new buffered wrapper is made and flushed on each call, so no bytes are held between
		// calls. It is never closed, because closing it would close the socket's stream.
		OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
		outputStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array());
		outputStream.flush();
	}
	
	/**
	 * Reads the 4-byte little-endian prefix, across as many reads as it arrives in. Bytes 10 00 00 00
	 * give 16. End of stream gives 0, and an end of stream inside the prefix decodes with the unread
	 * bytes left at zero.
	 */
	private int readSizeMessage() throws IOException {
		int size = 0;
		InputStream inputStream = socket.getInputStream();
		byte[] sizeData = new byte[4];
		int bytesRead = 0;
		while (bytesRead < sizeData.length) {
			int read = inputStream.read(sizeData, bytesRead, sizeData.length - bytesRead);
			if (read <= 0) {
				break;
			}
			bytesRead += read;
		}
		if (bytesRead > 0) {
			size = ByteBuffer.wrap(sizeData).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}
		return size;
	}

	private void sendPayloadMessage(final String payload) throws IOException {
		OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
		byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
		outputStream.write(payloadBytes,0, payloadBytes.length);
		outputStream.flush();
	}

	private String readPayloadMessage(final int size) throws IOException {
		// A non-positive size gives null without reading, so a zero prefix frames an empty
		// message.
		if (size <= 0) {
			return null;
		}
		InputStream inputStream = socket.getInputStream();
		ByteArrayOutputStream payloadData = new ByteArrayOutputStream();
		// Reads use a buffer of at most 8192 bytes. For a size of 20000, two full reads of 8192
		// leave 3616 bytes for the remaining reads.
		byte[] chunk = new byte[Math.min(size, 8192)];
		int remaining = size;
		while (remaining > 0) {
			int readResult = inputStream.read(chunk, 0, Math.min(chunk.length, remaining));
			// End of stream mid-payload stops the loop. The bytes received so far are still
			// decoded, and a multi-byte character may be cut at the end.
			if (readResult <= 0) {
				break;
			}
			payloadData.write(chunk, 0, readResult);
			remaining -= readResult;
		}
		if (payloadData.size() > 0) {
			return new String(payloadData.toByteArray(), StandardCharsets.UTF_8);	
		}
		return null;
	}

	private String getMessageBuffer() throws IOException {
		int size = readSizeMessage();
		return readPayloadMessage(size);
	}
	
	private String getMessageLine() throws IOException {
		// The size prefix is read and discarded, and the text is then taken up to the next line
		// terminator instead of by byte count.
		readSizeMessage();
		return in.readLine();
	}


	@Override
	public void close() {
		try {
			// If in.close throws, the later closes in this block are skipped and the error is only
			// printed to stderr.
			this.in.close();
			this.out.close();
			this.socket.close();
		} catch (IOException e) {
			System.err.println("Error while trying close the Socket : " + e.getMessage());
		}
	}

	public SocketAddress getRemoteSocketAddress() {
		return this.socket.getRemoteSocketAddress();
	}

	/**
	 * Informa se o Socket ainda está aberto.
	 */
	public boolean isOpen() {
		// isClosed turns true only after this side closes the socket, so a peer disconnect still
		// reports the socket as open.
		return !this.socket.isClosed();
	}

}
