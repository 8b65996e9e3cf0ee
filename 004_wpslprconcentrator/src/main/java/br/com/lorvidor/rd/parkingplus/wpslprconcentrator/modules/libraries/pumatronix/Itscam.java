/*
 * Talks to a networked camera over one TCP socket. Each public getter or setter sends a framed
 * command and blocks until the reader thread hands back the reply; photo, video and
 * camera-triggered photo-package transfers use the same framing. Every outgoing frame is 0xAA, a
 * command byte, optional little-endian parameters and a two-byte CRC-16 (polynomial 0x1021) over
 * the preceding bytes. Requests register a RecebeDados waiter in configs under the sem lock before
 * writing. run() parses the incoming stream byte by byte, fills the earliest waiter for the
 * reply's command byte and wakes it through a one-slot queue. The thread must be started after
 * construction, because nothing else delivers replies.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.libraries.pumatronix;

import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.model.publication.impl.LogViewerImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.modules.subject.impl.LogViewerPublishingSubjectImpl;
import br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Itscam extends Thread {

	private static final Logger LOGGER = LoggerFactory.getLogger(Itscam.class);

	public static class FotoPlaca {
		public String placa;
		public int[] rgb;
	}

	public class FotoTempo {
		public int tempo;
		public ByteBuffer[] fotos;
	}

	/**
	 * Negative results from the reqConfig-based methods, which is why callers such as the
	 * saturation setters treat any negative reply as a failure.
	 */
	public static final int ERRO_CONEXAO = -1;
	public static final int ERRO_TIMEOUT = -2;
	public static final int ERRO_VALOR = -3;
	public static final int ERRO_SEMAFORO = -4;
	// Shutter Control
	public static final int SHUTTER_FIXO = 0;
	public static final int SHUTTER_AUTO = 1;
	public static final int SHUT_FIXODAY_AUTONIGHT = 2;

	// Imagem ajustes de captura
	public static final int GANHO_FIXO = 0;
	public static final int GANHO_AUTO = 1;
	public static final int FOTO_BMP = 0;
	public static final int FOTO_JPEG = 1;
	public static final int FOTO_BMP24 = 6;
	public static final int FOTO_RAW = 8;
	public static final int FOTO_YUV = 10;

	// Tipo de Flash
	public static final int FLASH_DESAT = 1;
	public static final int FLASH_UNICO = 2;
	public static final int FLASH_CONTINUO = 3;
	public static final int FLASH_DELAY = 4;
	public static final int FLASH_AUTO_UNICO = 5;
	public static final int FLASH_AUTO_DELAY = 6;

	// Trigger
	public static final int TRIG_REDE = 1;
	public static final int TRIG_IO_RISE = 2;
	public static final int TRIG_IO_FALL = 3;
	public static final int TRIG_IO_BOTH = 4;
	public static final int TRIG_APROX = 5;
	public static final int TRIG_AFAST_FC = 6;
	public static final int TRIG_AFAST_AB = 7;

	// Saidas
	public static final int SAIDA_FLASH = 1;
	public static final int SAIDA_IO = 2;
	public static final int SAIDA_DESACIONADA = 0;
	public static final int SAIDA_ACIONADA = 1;

	// Ative HDR
	public static final int HDR_NORMAL = 0;
	public static final int HDR_ATIVO = 1;

	// Bordas
	public static final int BORDA_DESATIVADA = 0;
	public static final int BORDA_FILTRO1 = 1;
	public static final int BORDA_FILTRO2 = 2;
	public static final int BORDA_FILTRO2_SLOPE1 = 3;

	// Modo Teste
	public static final int TESTE_NORMAL = 0;
	public static final int TESTE_VERT = 1;
	public static final int TESTE_HORIZ = 2;
	public static final int TESTE_DIAG = 3;

	// Modo DayNight
	public static final int DAYNIGHT_AUTO = 0;
	public static final int DAYNIGHT_DAY = 1;
	public static final int DAYNIGHT_NIGHT = 2;

	// Ganho Alternativo
	public static final int ALTERNATIVO_DESABILITADO = 0;
	public static final int ALTERNATIVO_DAY = 1;
	public static final int ALTERNATIVO_NIGHT = 2;

	/**
	 * Every frame in both directions starts with this byte; run() skips input until it sees it.
	 */
	private static final byte CABECALHO = (byte) 0xAA;
	/**
	 * FOTO frames carry either a requested photo or a photo of a camera-announced package; run()
	 * tells them apart only by whether an announced package still has photos left.
	 */
	private static final byte FOTO = 2;
	private static final byte VIDEO = 1;
	private static final byte FOTO_IO = 3;
	private static final byte INICIO_PACOTE = 4;
	private static final byte ENVELOPE = 5;
	/**
	 * A TEMPO_LACO frame switches the parser into the ENVELOPE state, which reads a 4-byte loop
	 * time; ENVELOPE itself is only a parser state.
	 */
	private static final byte TEMPO_LACO = 9;

	private static final byte SETA_TEMPO_TRIGGER = 0x1b;
	private static final byte REQ_TEMPO_TRIGGER = 0x1c;

	private static final byte REQ_CONF_GER = 0x10;
	private static final byte SETA_FLASH = 0x12;
	private static final byte SETA_TRIGGER = 0x13;
	private static final byte SETA_TIPO_SAIDA = 0x14;
	private static final byte SETA_SAIDA = 0x15;
	private static final byte SETA_DEFAULT = 0x17;
	private static final byte SETA_DELAY = 0x18;

	private static final byte REQ_CONF_REDE = 0x20;
	private static final byte SETA_IP = 0x21;
	private static final byte SETA_MASCARA = 0x22;
	private static final byte SETA_GATEWAY = 0x23;

	private static final byte REQ_CONF_IMAGEM = 0x30;
	private static final byte SETA_HDR = 0x33;
	private static final byte SETA_TIPO_SHUT = 0x34;
	private static final byte SETA_SHUT = 0x35;
	private static final byte SETA_SHUT_MAX = 0x36;
	private static final byte SETA_TIPO_GANHO = 0x39;
	private static final byte SETA_GANHO = 0x3A;
	private static final byte SETA_GANHO_MAX = 0x3B;
	private static final byte SETA_MODO_TESTE = 0x3C;
	private static final byte SETA_NIVEL_IMG = 0x3D;
	private static final byte SETA_VALOR_GANHO_DIF = 0x3F;
	private static final byte SETA_TIPO_GANHO_DIF = 0x40;
	private static final byte SETA_FORMATO_FOTO_IO = 0x44;
	private static final byte SETA_QLIDADE_FOTO_IO = 0x45;
	private static final byte SETA_NUMERO_FOTOS = 0x46;
	private static final byte SETA_NUMERO_FOTOS_IO = 0x47;
	private static final byte REQ_NUMERO_FOTOS = 0x48;
	private static final byte SETA_ROTACAO = 0x4C;
	private static final byte REQ_ROTACAO = 0x4D;
	private static final byte SETA_PESOS = 0x4E;
	private static final byte REQ_PESOS = 0x4F;
	private static final byte SETA_SATURACAO = 0x56;
	private static final byte REQ_SATURACAO = 0x57;
	private static final byte SETA_WHITE_BALANCE = 0x58;
	private static final byte REQ_WHITE_BALANCE = 0x59;
	private static final byte SETA_GAMMA = 0x5A;
	private static final byte REQ_GAMMA = 0x5B;
	private static final byte SETA_FOCO = 0x5E;
	private static final byte SETA_BORDAS = 0x61;
	private static final byte REQ_BORDAS = 0x62;
	private static final byte SETA_FOTO_COLORIDA = 0x63;
	private static final byte REQ_FOTO_COLORIDA = 0x64;
	private static final byte SETA_SOMBRA = 0x65;
	private static final byte REQ_SOMBRA = 0x66;
	private static final byte SETA_GAMMA_DIF = 0x67;
	private static final byte REQ_GAMMA_DIF = 0x68;
	private static final byte SETA_WB_DIF = 0x69;
	private static final byte REQ_WB_DIF = 0x6A;
	private static final byte REQ_WB_ATUAL = 0x6B;
	private static final byte SETA_SEGUNDO_DISPARO = 0x6C;// 108
	private static final byte REQ_SEGUNDO_DISPARO = 0x6D;// 109
	private static final byte SETA_ZOOM = 0x6E;
	private static final byte SETA_FOCO_DAY_NIGHT = 0x6F;
	private static final byte SETA_DELAY_DAY = 0x70;
	private static final byte REQ_DELAY_DAY = 0x71;
	private static final byte SETA_DELAY_NIGHT = 0x72;
	private static final byte REQ_DELAY_NIGHT = 0x73;
	private static final byte SETA_POSICAO_ZOOM = 0x76;
	private static final byte REQ_POSICAO_ZOOM = 0x77;
	private static final byte SETA_POSICAO_FOCO = 0x78;
	private static final byte REQ_POSICAO_FOCO = 0x79;

	private static final byte SETA_NIVEL_AUTOMATICO = 0x74;
	private static final byte REQ_NIVEL_AUTOMATICO = 0x75;

	private static final byte SETA_GANHO_VISIVEL = 0x7a;
	private static final byte REQ_GANHO_VISIVEL = 0x7b;
	private static final byte SETA_GANHO_IR = 0x7c;
	private static final byte REQ_GANHO_IR = 0x7d;
	private static final byte SETA_ZOOM_FOCO = 0x7e;
	private static final byte REQ_ZOOM_FOCO = 0x7f;
	private static final byte SETA_LENTE_AUTO_IRIS = (byte) 0x80;
	private static final byte REQ_LENTE_AUTO_IRIS = (byte) 0x81;
	private static final byte SETA_MODO_DAY_NIGHT = (byte) 0x82;
	private static final byte REQ_MODO_DAY_NIGHT = (byte) 0x83;
	private static final byte REQ_SITUACAO_DAY_NIGHT = (byte) 0x84;
	private static final byte SETA_MODO_OCR = (byte) 0xd2;
	private static final byte REQ_MODO_OCR = (byte) 0xd3;

	/**
	 * Pending request waiters, searched in insertion order, so two pending requests with the same
	 * command byte are answered first come, first served.
	 */
	private SyncArrayListRecebeDados configs;
	/**
	 * Photo packages announced by the camera and not yet taken by a consumer.
	 */
	private SyncArrayListPacoteFotos envelopes;
	/**
	 * Null when the constructor could not connect; writes then throw, requests return ERRO_CONEXAO
	 * or null, and run() never reads.
	 */
	private SocketChannel channel;

	/**
	 * Shared by request threads and the reader thread; each operation holds semList for its whole
	 * duration. If the acquire is interrupted the operation is skipped: encontre returns null, and
	 * add and remove do nothing.
	 */
	private class SyncArrayListRecebeDados {
		private ArrayList<RecebeDados> list;
		private Semaphore semList;

		public SyncArrayListRecebeDados(ArrayList initialList) {
			semList = new Semaphore(1);
			list = initialList;
		}

		/**
		 * Returns the earliest added waiter whose command byte equals b, or null when none is
		 * pending.
		 */
		public RecebeDados encontre(byte b) {
			RecebeDados config = null;
			try {
				semList.acquire();
			} catch (Exception e) {
				return config;
			}

			for (int k = 0; k < list.size(); k++)
				if (list.get(k).verifica(b)) {
					config = list.get(k);
					break;
				}
			semList.release();
			return config;
		}

		public void add(RecebeDados rd) {
			try {
				semList.acquire();
			} catch (Exception e) {
				return;
			}
			list.add(rd);
			semList.release();
		}

		public void remove(RecebeDados rd) {
			try {
				semList.acquire();
			} catch (Exception e) {
				return;
			}
			list.remove(rd);
			semList.release();
		}
	}

	/**
	 * Bounded to 10 packages. add throws IllegalStateException when the queue is full, and run()
	 * catches that and ends the reader thread.
	 */
	private class SyncArrayListPacoteFotos {
		private final ArrayBlockingQueue<PacoteFotos> list;

		public SyncArrayListPacoteFotos() {
			list = new ArrayBlockingQueue<>(10);
		}

		/**
		 * Waits up to timeout seconds for the oldest package and returns null on timeout or on any
		 * exception.
		 */
		public PacoteFotos encontre(int timeout) {
			PacoteFotos pacote = null;
			try {
				pacote = list.poll(timeout, TimeUnit.SECONDS);
				list.remove(pacote);
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				LOGGER.debug("Stacktrace", e);
			}
			return pacote;
		}

		public void add(PacoteFotos pacote) {
			list.add(pacote);
		}

		public boolean remove(PacoteFotos pacote) {
			return list.remove(pacote);
		}
	}

	/**
	 * One camera-announced package of tamanhoPacote photos, filled strictly in order by the reader
	 * thread. Each slot's semaphore starts taken and is released once that slot's buffer is full,
	 * so readers block per slot until that photo has arrived.
	 */
	public class PacoteFotos {
		private ByteBuffer[] bb;
		private int[] indices;
		private int indice;
		private int tamanhoPacote;
		private int tempo;
		private Semaphore[] semList;

		/**
		 * t must be at least 1, because indices[0] is written unconditionally; run() only builds
		 * packages with a positive count.
		 */
		private PacoteFotos(int t) {
			tamanhoPacote = t;
			indices = new int[t];
			semList = new Semaphore[t];
			indices[0] = 0;
			indice = 0;
			bb = new ByteBuffer[t];
			for (int i = 0; i < t; i++) {
				semList[i] = new Semaphore(1);
				try {
					semList[i].acquire();
				} catch (Exception e) {
					return;
				}
			}

		}

		private void tempoLaco(int t) {
			tempo = t;
		}

		/**
		 * Copies bytes of b from index from up to b.position() into the current slot, never more
		 * than the slot still lacks, and returns the count so the caller can skip them. Example:
		 * 500 bytes available and 200 missing: 200 are copied, the slot is released and indice
		 * moves to the next slot.
		 */
		private int preenche(ByteBuffer b, int from) {
			int y = b.position() - from;
			if (y > bb[indice].remaining())
				y = bb[indice].remaining();
			bb[indice].put(b.array(), from, y);
			if (bb[indice].position() == bb[indice].capacity()) {
				semList[indice].release();
				indice++;
			}
			return y;
		}

		/**
		 * Allocates the current slot with the length announced in the photo header; this must
		 * happen before preenche writes to that slot.
		 */
		private void tamanho(int len) {
			bb[indice] = ByteBuffer.allocate(len);
			indices[indice] = bb[indice].position();
		}

		/**
		 * Waits up to timeout seconds for slot i and then releases the permit at once, so any
		 * number of callers can fetch the same slot. Returns null for an index outside
		 * 0..tamanhoPacote-1, on timeout or on interruption. The returned buffer is the package's
		 * own object.
		 */
		public FotoTempo requisitaFotoTempoEspecifica(int i, int timeout) {
			if (i < 0 || i >= tamanhoPacote)
				return null;

			FotoTempo ft = new FotoTempo();
			ft.tempo = tempo;
			ft.fotos = new ByteBuffer[1];

			try {
				if (!semList[i].tryAcquire(timeout, TimeUnit.SECONDS)) throw new Exception("Timeout Error on Acquire");
			} catch (Exception e) {
				return null;
			}
			ft.fotos[0] = bb[i];
			semList[i].release();
			return ft;
		}

		public int numeroFotos() {
			return tamanhoPacote;
		}

		/**
		 * Waits only for the last slot: slots fill strictly in order, so once the last one is
		 * released every earlier buffer is complete.
		 */
		private FotoTempo requisitaFotoTempo(int timeout) {
			FotoTempo ft = new FotoTempo();
			ft.fotos = new ByteBuffer[tamanhoPacote];
			try {
				if (!semList[tamanhoPacote - 1].tryAcquire(timeout, TimeUnit.SECONDS)) throw new Exception("Timeout Error on Semaphore Acquire");
			} catch (Exception e) {
				return null;
			}
			System.arraycopy(bb, 0, ft.fotos, 0, tamanhoPacote);
			semList[tamanhoPacote - 1].release();
			ft.tempo = tempo;
			return ft;
		}

		/**
		 * Resets position and limit of each allocated buffer; the stored bytes are not erased.
		 */
		private void clear() {
			for (int i = 0; i < tamanhoPacote; i++)
				if (bb[i] != null) bb[i].clear();
		}
	}

	/**
	 * Waiter for one reply. cfg is the command byte it answers, bb collects the reply bytes, and
	 * array hands the full buffer to the requesting thread. The first constructor fixes the reply
	 * size up front; the second leaves bb unset for photo and video replies, whose size arrives in
	 * their header.
	 */
	private class RecebeDados {
		private byte cfg;
		private ByteBuffer bb;
		private boolean filled;
		private ArrayBlockingQueue<ByteBuffer> array;

		private RecebeDados(byte config, int len) {
			cfg = config;
			filled = false;
			bb = ByteBuffer.allocate(len);
			array = new ArrayBlockingQueue<>(1);
		}

		private RecebeDados(byte config) {
			cfg = config;
			filled = false;
			bb = null;
			array = new ArrayBlockingQueue<>(1);
		}

		/**
		 * Without a buffer, allocates len bytes; otherwise grows the buffer by len and keeps the
		 * bytes already received. Example: with 100 bytes held, tamanho(50) gives a 150-byte
		 * buffer positioned at 100. Resetting filled lets the buffer be handed over again once it
		 * is full.
		 */
		private void tamanho(int len) {
			if (bb == null)
				bb = ByteBuffer.allocate(len);
			else {
				ByteBuffer x = ByteBuffer.allocate(len + bb.position());
				x.put(bb.array(), 0, bb.position());
				bb = x;

			}
			filled = false;
		}

		private boolean verifica(byte config) {
			return (cfg == config);
		}

		/**
		 * The buffer is offered once the last byte is stored; offer on the one-slot queue never
		 * blocks.
		 */
		private void preenche(byte b) {
			bb.put(b);
			if (bb.position() == bb.capacity()) {
				array.offer(bb);
				filled = true;
			}
		}

		/**
		 * Same copy rule as PacoteFotos.preenche: copies up to the end of the received data or of
		 * the buffer, whichever comes first, returns the count, and hands the buffer over when it
		 * becomes full.
		 */
		private int preenche(ByteBuffer b, int from) {
			int y = b.position() - from;
			if (y > bb.remaining())
				y = bb.remaining();
			bb.put(b.array(), from, y);
			if (bb.position() == bb.capacity()) {
				array.offer(bb);
				filled = true;
			}
			return y;
		}

		private boolean preenchido() {
			return filled;
		}
	}

	/**
	 * Camera host taken from the socket's remote address, used in log publications and in the HTTP
	 * frame fetch; stays empty when the connection failed.
	 */
	private String ipClient = "";

	/**
	 * Lookup table for the CRC, built on first use.
	 */
	private int[] crcTab;
	/**
	 * Cached photo counts, where 0 means not yet known.
	 */
	private int numFotosIO;
	private int numFotos;
	/**
	 * Last loop time received in a TEMPO_LACO frame; it is copied into each new package.
	 */
	private int tempoLaco;

	private boolean crcTabInit = false;
	/**
	 * Serializes waiter registration and frame writing, so waiters enter configs in the same order
	 * as their requests go on the wire.
	 */
	private Semaphore sem;

	/**
	 * Table-driven CRC-16 with polynomial 0x1021, initial value 0 and no final XOR, over the first
	 * numBytes of c. crc is not masked inside the loop, so only its low 16 bits are meaningful;
	 * crc() and run() use only those.
	 */
	private int updateCrc(final byte[] c, final int numBytes) {
		int crc = 0;
		int tmp;

		if (!crcTabInit) initCrcTab();

		for (int i = 0; i < numBytes; i++) {
			int short_c = 0x00ff & c[i];
			tmp = ((crc >> 8) ^ short_c) & 0xff;
			crc = (crc << 8) ^ crcTab[tmp];
		}

		return crc;

	}

	/**
	 * Each entry is the CRC of one byte value shifted into the high half of a 16-bit word,
	 * computed bit by bit.
	 */
	private void initCrcTab() {
		int i, j;
		int crc;
		int c;

		crcTab = new int[256];

		for (i = 0; i < 256; i++) {
			c = i * 256;
			crc = 0;
			for (j = 0; j < 8; j++) {
				if (((crc ^ c) & 0x8000) != 0)
					crc = (crc << 1) ^ 0x1021;
				else
					crc = crc << 1;
				crc = (crc & 0xffff);
				c = c << 1;

			}
			crcTab[i] = crc;

		}

		crcTabInit = true;
	}

	/**
	 * Appends the CRC of every byte before b's position, low byte first, so b must have two bytes
	 * of room left.
	 */
	private void crc(ByteBuffer b) {
		int crc = updateCrc(b.array(), b.position());

		b.put((byte) (crc & 0xff));
		b.put((byte) ((crc & 0xff00) >> 8));
	}

	/**
	 * Connects at once: "host" uses port 50000, and "host:port" uses the given port. Any failure,
	 * including a non-numeric port, leaves channel null instead of throwing.
	 */
	public Itscam(String ip) {
		configs = new SyncArrayListRecebeDados(new ArrayList(50));
		envelopes = new SyncArrayListPacoteFotos();
		sem = new Semaphore(1);
		int colon;

		colon = ip.indexOf(":");

		numFotosIO = 0;
		numFotos = 0;
		try {
			if (colon < 0)
				channel = SocketChannel.open(new InetSocketAddress(ip, 50000));
			else
				channel = SocketChannel.open(new InetSocketAddress(ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1))));
			if (channel.isOpen()) {
				// Removes slashes from the address text and keeps what comes before the first
				// colon, which drops the port.
				ipClient = channel.getRemoteAddress().toString().replace("/", "").split(":")[0];
			}

		} catch (Exception e) {
			channel = null;
		}
	}

	/**
	 * Encodes the low len bytes of valor little-endian; for example aloca(0x1234, 2) gives 0x34,
	 * 0x12. The position is left at len, so reqConfig rewinds the buffer and uses its limit as the
	 * length.
	 */
	private ByteBuffer aloca(int valor, int len) {
		ByteBuffer bb = ByteBuffer.allocate(len);
		for (int i = 0; i < len; i++)
			bb.put((byte) ((valor >> (8 * i)) & 0xff));
		return bb;
	}

	/**
	 * Current shutter
	 */
	public int shutterAtual() {
		// REQ_CONF_IMAGEM returns a 19-byte block, and this getter reads bytes 13 and 14 as a
		// little-endian value. The other image getters pick their own offsets from the same block,
		// each sending a fresh request.
		return reqConfig(REQ_CONF_IMAGEM, null, 13, 2);
	}

	/**
	 * Captura alto contraste 0 - desativado 1 - ativado
	 */
	public int hdr() {
		return reqConfig(REQ_CONF_IMAGEM, null, 0, 1);
	}

	/**
	 * Ative Captura alto contraste 0 - desativado 1 - ativado
	 */
	public int hdr(int h) {
		// Setters send the value as parameters and read back a one-byte reply, which is returned
		// uninterpreted.
		return reqConfig(SETA_HDR, aloca(h, 1), 0, 1);
	}

	/**
	 * Shutter (Tempo de exposicao) Controle 0 - Tempo de exposicao Fixo 1 - Shutter Automatico
	 */
	public int tipoShutter() {
		return reqConfig(REQ_CONF_IMAGEM, null, 1, 1);
	}

	/**
	 * Shutter (Tempo de exposicao) Controle
	 * 
	 * @param tipo
	 *            0 Tempo de exposicao Fixo 1 - Shutter Automatico
	 */
	public int tipoShutter(int tipo) {
		return reqConfig(SETA_TIPO_SHUT, aloca(tipo, 1), 0, 1);
	}

	/**
	 * Shutter Fixo
	 * 
	 * @return Shutter Fixo
	 */
	public int shutterFixo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 2, 2);
	}

	/**
	 * Shutter Fixo
	 * 
	 * @param valorShutter
	 *            Valor do Shutter Fixo
	 */
	public int shutterFixo(int valorShutter) {
		return reqConfig(SETA_SHUT, aloca(valorShutter, 2), 0, 1);
	}

	public int shutterMaximo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 4, 2);

	}

	public int shutterMaximo(int valorShutter) {
		return reqConfig(SETA_SHUT_MAX, aloca(valorShutter, 2), 0, 1);

	}

	public int tipoGanho() {
		return reqConfig(REQ_CONF_IMAGEM, null, 6, 1);
	}

	public int tipoGanho(int tipo) {
		return reqConfig(SETA_TIPO_GANHO, aloca(tipo, 1), 0, 1);
	}

	public int ganhoFixo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 7, 1);
	}

	public int ganhoFixo(int ganho) {
		return reqConfig(SETA_GANHO, aloca(ganho, 1), 0, 1);
	}

	public int ganhoMaximo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 8, 1);
	}

	public int ganhoMaximo(int ganho) {
		return reqConfig(SETA_GANHO_MAX, aloca(ganho, 1), 0, 1);
	}

	public int modoTeste() {
		return reqConfig(REQ_CONF_IMAGEM, null, 9, 1);
	}

	public int modoTeste(int modo) {
		return reqConfig(SETA_MODO_TESTE, aloca(modo, 1), 0, 1);
	}

	/**
	 * Zoom step; a negative step is sent as 1000 plus its magnitude
	 */
	public int zoom(int passo) {
		// Example: passo -25 becomes 1025, sent as the bytes 0x01, 0x04.
		if (passo < 0) passo = 1000 - passo;
		return reqConfig(SETA_ZOOM, aloca(passo, 2), 0, 1);
	}

	/**
	 * Focus step; a negative step is sent as 1000 plus its magnitude
	 */
	public int foco(int passo) {
		if (passo < 0) passo = 1000 - passo;
		return reqConfig(SETA_FOCO, aloca(passo, 2), 0, 1);
	}

	/**
	 * get lens zoom position
	 */
	public int posicaoZoom() {
		// Lens position replies are 4 bytes; a value whose top byte is 128 or more comes back
		// negative, in the same range as the error codes.
		return reqConfig(REQ_POSICAO_ZOOM, null, 0, 4);
	}

	public int posicaoZoom(int posicao) {
		return reqConfig(SETA_POSICAO_ZOOM, aloca(posicao, 4), 0, 1);
	}

	public int posicaoFoco(int posicao) {
		return reqConfig(SETA_POSICAO_FOCO, aloca(posicao, 4), 0, 1);
	}

	public int posicaoFoco() {
		return reqConfig(REQ_POSICAO_FOCO, null, 0, 4);
	}

	public int focoDayNight(int daynight) {
		return reqConfig(SETA_FOCO_DAY_NIGHT, aloca(daynight, 1), 0, 1);
	}

	public int nivelDesejado() {
		return reqConfig(REQ_CONF_IMAGEM, null, 10, 1);
	}

	public int nivelDesejado(int nivel) {
		return reqConfig(SETA_NIVEL_IMG, aloca(nivel, 1), 0, 1);
	}

	public int nivelAtual() {
		return reqConfig(REQ_CONF_IMAGEM, null, 11, 1);
	}

	public int ganhoAtual() {
		return reqConfig(REQ_CONF_IMAGEM, null, 12, 1);
	}

	public int ganhoMaximoAlternativo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 15, 1);
	}

	public int ganhoMaximoAlternativo(int tipo) {
		return reqConfig(SETA_TIPO_GANHO_DIF, aloca(tipo, 1), 0, 1);
	}

	public int valorGanhoMaximoAlternativo() {
		return reqConfig(REQ_CONF_IMAGEM, null, 16, 1);
	}

	public int valorGanhoMaximoAlternativo(int ganho) {
		return reqConfig(SETA_VALOR_GANHO_DIF, aloca(ganho, 1), 0, 1);
	}

	public int formatoTrigger() {
		return reqConfig(REQ_CONF_IMAGEM, null, 17, 1);
	}

	public int formatoTrigger(int formato) {
		return reqConfig(SETA_FORMATO_FOTO_IO, aloca(formato, 1), 0, 1);
	}

	public int qualidadeTrigger() {
		return reqConfig(REQ_CONF_IMAGEM, null, 18, 1);
	}

	public int qualidadeTrigger(int qualidade) {
		return reqConfig(SETA_QLIDADE_FOTO_IO, aloca(qualidade, 1), 0, 1);
	}

	public int versaoFirmware() {
		// REQ_CONF_GER returns a 9-byte block: firmware version, revision, flash mode, trigger
		// mode, output type, output value and inputs in bytes 0 to 6, then the flash delay in
		// bytes 7 and 8.
		return reqConfig(REQ_CONF_GER, null, 0, 1);
	}

	public int revisaoFirmware() {
		return reqConfig(REQ_CONF_GER, null, 1, 1);
	}

	public int modoFlash() {
		return reqConfig(REQ_CONF_GER, null, 2, 1);
	}

	public int modoFlash(int modo) {
		return reqConfig(SETA_FLASH, aloca(modo, 1), 0, 1);
	}

	public int modoTrigger() {
		return reqConfig(REQ_CONF_GER, null, 3, 1);
	}

	public int modoTrigger(int modo) {
		return reqConfig(SETA_TRIGGER, aloca(modo, 1), 0, 1);
	}

	public int tipoSaida() {
		return reqConfig(REQ_CONF_GER, null, 4, 1);
	}

	public int tipoSaida(int tipo) {
		return reqConfig(SETA_TIPO_SAIDA, aloca(tipo, 1), 0, 1);
	}

	public int valorSaida() {
		return reqConfig(REQ_CONF_GER, null, 5, 1);
	}

	public int valorSaida(int valor) {
		return reqConfig(SETA_SAIDA, aloca(valor, 1), 0, 1);
	}

	public int valorEntradas() {
		return reqConfig(REQ_CONF_GER, null, 6, 1);
	}

	public int delayFlash() {
		return reqConfig(REQ_CONF_GER, null, 7, 2);
	}

	public int delayFlash(int delay) {
		return reqConfig(SETA_DELAY, aloca(delay, 2), 0, 1);
	}

	/**
	 * Tempo entre Triggers
	 */
	public int tempoEntreTriggers() {
		return reqConfig(REQ_TEMPO_TRIGGER, null, 0, 2);
	}

	/**
	 * Tempo entre Triggers
	 * 
	 * @param tempo
	 *            Tempo entre triggers
	 */
	public int tempoEntreTriggers(int tempo) {
		return reqConfig(SETA_TEMPO_TRIGGER, aloca(tempo, 2), 0, 1);
	}

	public int ocr() {
		return reqConfig(REQ_MODO_OCR, null, 0, 1);
	}

	public int ocr(int o) {
		return reqConfig(SETA_MODO_OCR, aloca(o, 1), 0, 1);
	}

	/**
	 * Get auto Focus mode
	 */
	public int autoFoco() {
		return reqConfig(REQ_ZOOM_FOCO, null, 0, 1);
	}

	/**
	 * Set auto Focus mode
	 */
	public int autoFoto(int af) {
		return reqConfig(SETA_ZOOM_FOCO, aloca(af, 1), 0, 1);
	}

	/**
	 * Visible light gain
	 */
	public int ganhoLuzVisivel() {
		return reqConfig(REQ_GANHO_VISIVEL, null, 0, 1);
	}

	public int ganhoLuzVisivel(int ganho) {
		return reqConfig(SETA_GANHO_VISIVEL, aloca(ganho, 1), 0, 1);
	}

	public int ganhoLuzInfravermelha() {
		return reqConfig(REQ_GANHO_IR, null, 0, 1);
	}

	public int ganhoLuzInfravermelha(int ganho) {
		return reqConfig(SETA_GANHO_IR, aloca(ganho, 1), 0, 1);
	}

	public int nivelAutomatico() {
		return reqConfig(REQ_NIVEL_AUTOMATICO, null, 0, 1);
	}

	public int nivelAutomatico(int na) {
		return reqConfig(SETA_NIVEL_AUTOMATICO, aloca(na, 1), 0, 1);
	}

	public int rotacao() {
		return reqConfig(REQ_ROTACAO, null, 0, 1);
	}

	public int rotacao(int r) {
		return reqConfig(SETA_ROTACAO, aloca(r, 1), 0, 1);
	}

	public int delayNight() {
		return reqConfig(REQ_DELAY_NIGHT, null, 0, 1);
	}

	public int delayNight(int delay) {
		return reqConfig(SETA_DELAY_NIGHT, aloca(delay, 1), 0, 1);
	}

	public int delayDay() {
		return reqConfig(REQ_DELAY_DAY, null, 0, 1);
	}

	public int delayDay(int delay) {
		return reqConfig(SETA_DELAY_DAY, aloca(delay, 1), 0, 1);
	}

	/**
	 * Lens Automatic Iris
	 */
	public int lenteAutoirs() {
		return reqConfig(REQ_LENTE_AUTO_IRIS, null, 0, 1);
	}

	public int lenteAutoirs(int lente) {
		return reqConfig(SETA_LENTE_AUTO_IRIS, aloca(lente, 1), 0, 1);
	}

	public int dayNight() {
		return reqConfig(REQ_MODO_DAY_NIGHT, null, 0, 1);
	}

	public int dayNight(int modo) {
		return reqConfig(SETA_MODO_DAY_NIGHT, aloca(modo, 1), 0, 1);
	}

	public int situacaoDayNight() {
		// Any non-negative reply other than 1 is reported as 2.
		int r = reqConfig(REQ_SITUACAO_DAY_NIGHT, null, 0, 1);
		if (r < 0)
			return r;
		if (r == 1)
			return 1;
		else
			return 2;
	}

	public int saturacao() {
		return reqConfig(REQ_SATURACAO, null, 0, 1);
	}

	public int saturacao(int sat) {
		// REQ_SATURACAO returns saturation, brightness and contrast in bytes 0, 1 and 2, so the
		// setter reads all three, swaps in one byte and writes them back. Example: current
		// 0x406080 with sat 0x20 sends 0x406020.
		int r = reqConfig(REQ_SATURACAO, null, 0, 3);
		if (r < 0)
			return r;
		r = (r & 0xffff00);
		r = r | (sat & 0x0000ff);
		return reqConfig(SETA_SATURACAO, aloca(r, 3), 0, 1);
	}

	public int brilho() {
		return reqConfig(REQ_SATURACAO, null, 1, 1);
	}

	public int brilho(int bri) {
		int r = reqConfig(REQ_SATURACAO, null, 0, 3);
		if (r < 0)
			return r;
		// Replaces byte 1; for example 0x406080 with bri 0x10 becomes 0x401080.
		r = (r & 0xff00ff);
		r = (r | ((bri & 0x0000ff)) << 8);
		return reqConfig(SETA_SATURACAO, aloca(r, 3), 0, 1);
	}

	public int contraste() {
		return reqConfig(REQ_SATURACAO, null, 2, 1);
	}

	public int contraste(int con) {
		int r = reqConfig(REQ_SATURACAO, null, 0, 3);
		if (r < 0)
			return r;
		// Replaces byte 2; for example 0x406080 with con 0x7F becomes 0x7F6080.
		r = (r & 0x00ffff);
		r = (r | ((con & 0x0000ff) << 16));
		return reqConfig(SETA_SATURACAO, aloca(r, 3), 0, 1);
	}

	public int balancoBrancoAtual() {
		return reqConfig(REQ_WB_ATUAL, null, 0, 3);
	}

	public int balancoBranco() {
		return reqConfig(REQ_WHITE_BALANCE, null, 0, 3);
	}

	public int balancoBranco(int r, int g, int b) {
		// Packs r into the low byte, then g, then b; for example (1, 2, 3) gives 0x030201.
		return balancoBranco(r | (g << 8) | (b << 16));
	}

	public int balancoBranco(int rgb) {
		return reqConfig(SETA_WHITE_BALANCE, aloca(rgb, 3), 0, 1);
	}

	public int fotoColoridaModoNight() {
		return reqConfig(REQ_FOTO_COLORIDA, null, 0, 1);
	}

	public int fotoColoridaModoNight(int color) {
		return reqConfig(SETA_FOTO_COLORIDA, aloca(color, 1), 0, 1);
	}

	public int realceBordas() {
		return reqConfig(REQ_BORDAS, null, 0, 1);
	}

	public int realceBordas(int bordas) {
		return reqConfig(SETA_BORDAS, aloca(bordas, 1), 0, 1);
	}

	public int sombra() {
		return reqConfig(REQ_SOMBRA, null, 0, 1);
	}

	public int sombra(int smb) {
		return reqConfig(SETA_SOMBRA, aloca(smb, 1), 0, 1);
	}

	public int porcentagemSegundoDisparo() {
		return reqConfig(REQ_SEGUNDO_DISPARO, null, 0, 1);
	}

	public int porcentagemSegundoDisparo(int disp) {
		return reqConfig(SETA_SEGUNDO_DISPARO, aloca(disp, 1), 0, 1);
	}

	public int gamma() {
		return reqConfig(REQ_GAMMA, null, 0, 1);
	}

	public int gamma(int g) {
		return reqConfig(SETA_GAMMA, aloca(g, 1), 0, 1);
	}

	public int gammaAlternativo() {
		return reqConfig(REQ_GAMMA_DIF, null, 0, 1);
	}

	public int gammaAlternativo(int alt) {
		int r = reqConfig(REQ_GAMMA_DIF, null, 0, 2);
		// REQ_GAMMA_DIF returns the alternative-gamma setting in byte 0 and its value in byte 1;
		// this setter keeps the value and replaces the setting.
		r = (r & 0xff00);
		r = r | (alt & 0x00ff);
		return reqConfig(SETA_GAMMA_DIF, aloca(r, 2), 0, 1);
	}

	public int valorGammaAlternativo() {
		return reqConfig(REQ_GAMMA_DIF, null, 1, 1);
	}

	public int valorGammaAlternativo(int gamma) {
		int r = reqConfig(REQ_GAMMA_DIF, null, 0, 2);
		// Keeps byte 0 and puts gamma in byte 1.
		r = (r & 0xff);
		r = r | ((gamma & 0xff) << 8);
		return reqConfig(SETA_GAMMA_DIF, aloca(r, 2), 0, 1);
	}

	public int balancoBrancoAlternativo() {
		return reqConfig(REQ_WB_DIF, null, 0, 1);
	}

	public int balancoBrancoAlternativo(int alt) {
		// REQ_WB_DIF returns the setting in byte 0 and an RGB value in bytes 1 to 3. This setter
		// reads the RGB part, shifts it up one byte and puts alt below it, then sends all four
		// bytes.
		int r = reqConfig(REQ_WB_DIF, null, 1, 3);
		r = (r << 8);
		r = alt | r;
		return reqConfig(SETA_WB_DIF, aloca(r, 4), 0, 1);
	}

	public int valorBalancoBrancoAlternativo() {
		return reqConfig(REQ_WB_DIF, null, 1, 3);
	}

	public int valorBalancoBrancoAlternativo(int rgb) {
		int r = reqConfig(REQ_WB_DIF, null, 0, 1);
		// Keeps the camera's byte 0 and puts the 24-bit rgb above it. Example: setting 1 with rgb
		// 0x0A0B0C sends 0x0A0B0C01, on the wire as 01 0C 0B 0A.
		r = r | ((rgb & 0xffffff) << 8);
		return reqConfig(SETA_WB_DIF, aloca(r, 4), 0, 1);
	}

	public int valorBalancoBrancoAlternativo(int r, int g, int b) {
		int rr = reqConfig(REQ_WB_DIF, null, 0, 1);
		int rgb = r | (g << 8) | (b << 16);
		rr = rr | ((rgb & 0xffffff) << 8);
		return reqConfig(SETA_WB_DIF, aloca(rr, 4), 0, 1);
	}

	/**
	 * Network MAC Number
	 */
	public String mac() {
		// Makes six separate requests, each fetching the 18-byte network block and keeping one
		// byte. Each byte is formatted as two uppercase hex digits, joined by '-'. The first
		// failing request ends the method with "Erro: " and the error code.
		int[] m = new int[6];
		String str = "";
		for (int i = 0; i < 6; i++) {
			m[i] = reqConfig(REQ_CONF_REDE, null, i, 1);
			if (m[i] < 0)
				return "Erro: " + String.valueOf(m[i]);
			if (i == 0)
				str = hexToStr(m[i]);
			else
				str = str + "-" + hexToStr(m[i]);
		}
		return str;
	}

	public String ip() {
		// Bytes 6 to 9 of the network block, printed as dotted decimal in the order they were
		// received.
		int r = reqConfig(REQ_CONF_REDE, null, 6, 4);
		String str = "";
		for (int i = 0; i < 4; i++) {
			str += String.valueOf((r >> (8 * i)) & 0xff);
			if (i < 3)
				str += ".";
		}
		return str;

	}

	public int ip(String novoIp) {
		ByteBuffer bb = ipToBuffer(novoIp);
		// Returns ERRO_VALOR for text that is not four dot-separated numbers in 0..255.
		if (bb == null) return ERRO_VALOR;
		return reqConfig(SETA_IP, bb, 0, 1);
	}

	public String mascaraRede() {
		// Bytes 10 to 13 of the network block, formatted like ip().
		int r = reqConfig(REQ_CONF_REDE, null, 10, 4);
		String str = "";
		for (int i = 0; i < 4; i++) {
			str += String.valueOf((r >> (8 * i)) & 0xff);
			if (i < 3)
				str += ".";
		}
		return str;
	}

	public int mascaraRede(String mascara) {
		ByteBuffer bb = ipToBuffer(mascara);
		if (bb == null) return ERRO_VALOR;
		return reqConfig(SETA_MASCARA, bb, 0, 1);
	}

	public String gateway() {
		// Bytes 14 to 17 of the network block, formatted like ip().
		int r = reqConfig(REQ_CONF_REDE, null, 14, 4);
		String str = "";
		for (int i = 0; i < 4; i++) {
			str += String.valueOf((r >> (8 * i)) & 0xff);
			if (i < 3)
				str += ".";
		}
		return str;
	}

	public int gateway(String gway) {
		ByteBuffer bb = ipToBuffer(gway);
		if (bb == null) return ERRO_VALOR;
		return reqConfig(SETA_GATEWAY, bb, 0, 1);
	}

	public int pesos(int[] p) {
		// Sends 16 weights, each cut to its low 4 bits, so 17 becomes 1. p needs at least 16
		// entries, or an ArrayIndexOutOfBoundsException is thrown.
		ByteBuffer bb = ByteBuffer.allocate(16);
		for (int i = 0; i < 16; i++)
			bb.put((byte) (p[i] & 0x0f));
		return reqConfig(SETA_PESOS, bb, 0, 1);
	}

	public int[] pesos() {
		int[] a = new int[16];
		// Makes sixteen requests, each fetching the full 16-byte weight block and keeping entry i.
		for (int i = 0; i < 16; i++)
			a[i] = reqConfig(REQ_PESOS, null, i, 1);
		return a;
	}

	public int numeroFotos() {
		// Only a positive count is cached, so a 0 or an error is requested again on the next call.
		// REQ_NUMERO_FOTOS returns two bytes: byte 0 is read here, and byte 1 holds the I/O count.
		if (numFotos > 0) return numFotos;
		numFotos = reqConfig(REQ_NUMERO_FOTOS, null, 0, 1);
		return numFotos;
	}

	public int numeroFotos(int n) {
		// The cache is updated before sending, whatever the camera answers.
		numFotos = n;
		return reqConfig(SETA_NUMERO_FOTOS, aloca(n, 1), 0, 1);
	}

	public int numeroFotosIO() {

		if (numFotosIO > 0)
			return numFotosIO;
		// Reads byte 1 of the same two-byte reply, cached under the same rule as numeroFotos().
		numFotosIO = reqConfig(REQ_NUMERO_FOTOS, null, 1, 1);
		return numFotosIO;
	}

	public int numeroFotosIO(int n) {
		numFotosIO = n;
		return reqConfig(SETA_NUMERO_FOTOS_IO, aloca(n, 1), 0, 1);
	}

	/**
	 * Looks for exactly three dots; a fourth dot, or fewer than three, leaves i different from 3
	 * and returns null. A non-numeric field makes Integer.valueOf throw NumberFormatException,
	 * which is not caught here.
	 */
	private ByteBuffer ipToBuffer(String ip) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		int[] dotIndex = new int[4];
		int[] octets = new int[4];

		int i;
		for (i = 0; i < 4; i++) {
			if (i == 0)
				dotIndex[i] = ip.indexOf(".");
			else
				dotIndex[i] = ip.indexOf(".", dotIndex[i - 1] + 1);
			if (dotIndex[i] == -1) break;
		}
		if (i != 3) return null;
		octets[0] = Integer.valueOf(ip.substring(0, dotIndex[0]));
		octets[1] = Integer.valueOf(ip.substring(dotIndex[0] + 1, dotIndex[1]));
		octets[2] = Integer.valueOf(ip.substring(dotIndex[1] + 1, dotIndex[2]));
		octets[3] = Integer.valueOf(ip.substring(dotIndex[2] + 1));

		for (i = 0; i < 4; i++) {
			if ((octets[i] < 0) || (octets[i] > 255))
				return null;
			if (octets[i] >= 128)
				octets[i] = octets[i] - 256;
			bb.put((byte) octets[i]);
		}

		return bb;
	}

	/**
	 * Expects 0..15, and maps 10 to 15 onto 'A' to 'F'.
	 */
	private String hexDigit(int value) {
		if (value < 10)
			return String.valueOf(value);
		else
			return String.valueOf((char) ('A' + value - 10));
	}

	/**
	 * Gives two digits for a byte, for example 171 gives "AB"; value must be 0..255.
	 */
	private String hexToStr(int value) {
		return hexDigit(value >> 4) + hexDigit(value & 0x0f);
	}

	/**
	 * Sends command config with optional parametros, waits for the reply, and returns len bytes
	 * starting at offset as an unsigned little-endian int, or a negative ERRO_ code.
	 */
	private int reqConfig(byte config, ByteBuffer parametros, int offset, int len) {
		ByteBuffer b;
		ByteBuffer r;
		int timeout;
		// lens movements take longer to answer
		switch (config) {
		case SETA_FOCO:
		case SETA_ZOOM:
		case SETA_FOCO_DAY_NIGHT:
		case SETA_POSICAO_ZOOM:
		case REQ_POSICAO_ZOOM:
		case SETA_POSICAO_FOCO:
		case REQ_POSICAO_FOCO:
			timeout = 30;
			break;
		default:
			timeout = 2;
			break;
		}

		// Reply length expected for config; run() hands the reply over once this many bytes have
		// arrived after the command byte. Commands not listed here, including every setter, get a
		// one-byte reply.
		int size = 1;
		switch (config) {
		case REQ_CONF_GER:
			size = 9;
			break;
		case REQ_CONF_IMAGEM:
			size = 19;
			break;
		case REQ_CONF_REDE:
			size = 18;
			break;
		case REQ_SATURACAO:
		case REQ_WHITE_BALANCE:
		case REQ_WB_ATUAL:
			size = 3;
			break;
		case REQ_WB_DIF:
		case REQ_POSICAO_ZOOM:
		case REQ_POSICAO_FOCO:
			size = 4;
			break;
		case REQ_TEMPO_TRIGGER:
		case REQ_NUMERO_FOTOS:
		case REQ_GAMMA_DIF:
			size = 2;
			break;
		case REQ_PESOS:
			size = 16;
			break;
		}

		// The waiter must be registered before the frame is written; otherwise a fast reply would
		// find no waiter and run() would skip it.
		RecebeDados rd = new RecebeDados(config, size);

		try {
			sem.acquire();
		} catch (Exception e) {
			return ERRO_SEMAFORO;
		}
		configs.add(rd);

		// The frame is 4 bytes plus the parameters: header, command, parameters and two CRC bytes.
		// A command without parameters goes out as AA, cmd, CRC low, CRC high.
		if (parametros == null)
			b = ByteBuffer.allocate(4);
		else
			b = ByteBuffer.allocate(4 + parametros.limit());
		b.put(CABECALHO);
		b.put(config);
		if (parametros != null) {
			// rewind makes put copy parametros from its start, because aloca and ipToBuffer leave
			// the position at the end.
			parametros.rewind();
			b.put(parametros);
		}
		crc(b);
		b.rewind();

		try {
			// With channel null this throws NullPointerException, which the catch turns into
			// ERRO_CONEXAO.
			channel.write(b);
		} catch (Exception e) {
			sem.release();
			return ERRO_CONEXAO;
		}
		try {
			// sem is released before waiting, so other threads can send their requests while this
			// one blocks.
			sem.release();
		} catch (Exception e) {
			return ERRO_SEMAFORO;
		}

		try {
			r = rd.array.poll(timeout, TimeUnit.SECONDS);
		} catch (Exception e) {
			return ERRO_TIMEOUT;
		}
		// On timeout the waiter is removed from configs, so it no longer collects reply bytes.
		if (r == null) {
			configs.remove(rd);
			return ERRO_TIMEOUT;
		}
		// Unsigned little-endian decode: the bytes 0x34, 0x12 at offset give 4660. With len 4 and
		// a top byte of 128 or more, the sum overflows to a negative int.
		int ret = 0;
		for (int i = 0; i < len; i++) {
			byte x = r.get(i + offset);
			if (x >= 0)
				ret = ret + (x << (8 * i));
			else
				ret = ret + ((256 + x) << (8 * i));
		}
		return ret;
	}

	/**
	 * Fetches JPEG photos at quality 95 and decodes each into packed ARGB pixels, row-major at the
	 * image's width. Returns null as soon as one photo is missing or fails to decode.
	 */
	public int[][] requisitaFotos() {
		int[][] x;

		ByteBuffer[] fotos = requisitaFotos(FOTO_JPEG, 95);
		if (fotos == null) return null;

		x = new int[fotos.length][];
		for (int i = 0; i < fotos.length; i++) {
			if (fotos[i] == null) return null;
			ByteArrayInputStream s = new ByteArrayInputStream(fotos[i].array(), 0, fotos[i].limit());
			BufferedImage mImage = null;
			try {
				mImage = ImageIO.read(s);
			} catch (Exception e) { return null; }
			x[i] = mImage.getRGB(0, 0, mImage.getWidth(), mImage.getHeight(), null, 0, mImage.getWidth());
		}
		return x;
	}

	/**
	 * Same capture as requisitaFotos(), but keeps a 640x480 window starting at column 56 and
	 * extracts the plate text that the camera writes into the JPEG data.
	 */
	public FotoPlaca[] requisitaFotos640x480() {
		FotoPlaca[] x;
		int j, k;
		char p;

		ByteBuffer[] fotos;
		// The 7-byte marker ";Placa=" that the backward search below looks for.
		ByteBuffer ref = ByteBuffer.allocate(7);
		ref.put((byte) ';');
		ref.put((byte) 'P');
		ref.put((byte) 'l');
		ref.put((byte) 'a');
		ref.put((byte) 'c');
		ref.put((byte) 'a');
		ref.put((byte) '=');
		ref.rewind();
		fotos = requisitaFotos(FOTO_JPEG, 95);

		if (fotos == null) return null;
		x = new FotoPlaca[fotos.length];
		for (int i = 0; i < fotos.length; i++) {
			if (fotos[i] == null) return null;
			ByteArrayInputStream s = new ByteArrayInputStream(fotos[i].array(), 0, fotos[i].limit());
			BufferedImage mImage = null;
			try {
				mImage = ImageIO.read(s);
			} catch (Exception e) { return null; }
			x[i] = new FotoPlaca();
			x[i].placa = "NA";
			x[i].rgb = mImage.getRGB(56, 0, 640, 480, null, 0, 640);

			// search backwards for the ";Placa=" marker
			for (j = fotos[i].limit() - 8; j >= 0; j--) {
				// Going backwards, the search stops at the first 0xFF byte, so only the tail after
				// the last 0xFF is examined.
				if (fotos[i].get(j) == (byte) 0xff) break;
				// Setting position and limit to a 7-byte window makes compareTo compare exactly
				// that window with ref.
				fotos[i].position(j);
				fotos[i].limit(j + 7);
				if (fotos[i].compareTo(ref) == 0) {
					x[i].placa = "";
					// The limit is restored before reading the characters that follow the marker.
					fotos[i].limit(fotos[i].capacity());
					// Reads at most 7 characters, and a ';' among them sets the plate to
					// "0000000". For example ";Placa=AB;" gives "0000000", while ";Placa=ABC1234"
					// gives "ABC1234".
					for (k = j + 7; k < j + 14; k++) {
						p = (char) fotos[i].get(k);
						if (p == ';') {
							x[i].placa = "0000000";
							break;
						}
						x[i].placa = x[i].placa + p;
					}
					break;
				}
			}
		}
		return x;
	}

	/**
	 * Same decoding and plate search as requisitaFotos640x480, applied to the next
	 * camera-announced package. It waits up to 10 seconds for the package and up to 10 more for
	 * its last photo.
	 */
	public FotoPlaca[] requisitaFotos640x480IO() {
		FotoPlaca[] x;
		int j, k;
		char p;

		ByteBuffer[] fotos;
		ByteBuffer ref = ByteBuffer.allocate(7);
		ref.put((byte) ';');
		ref.put((byte) 'P');
		ref.put((byte) 'l');
		ref.put((byte) 'a');
		ref.put((byte) 'c');
		ref.put((byte) 'a');
		ref.put((byte) '=');
		ref.rewind();
		fotos = requisitaFotosIO(10);

		if (fotos == null) return null;
		x = new FotoPlaca[fotos.length];
		for (int i = 0; i < fotos.length; i++) {
			ByteArrayInputStream s = new ByteArrayInputStream(fotos[i].array(), 0, fotos[i].limit());
			BufferedImage mImage = null;
			try {
				mImage = ImageIO.read(s);
			} catch (Exception e) { return null; }
			x[i] = new FotoPlaca();
			x[i].placa = "NA";
			x[i].rgb = mImage.getRGB(56, 0, 640, 480, null, 0, 640);

			for (j = fotos[i].limit() - 8; j >= 0; j--) {
				if (fotos[i].get(j) == (byte) 0xff) break;
				fotos[i].position(j);
				fotos[i].limit(j + 7);
				if (fotos[i].compareTo(ref) == 0) {
					x[i].placa = "";
					fotos[i].limit(fotos[i].capacity());
					for (k = j + 7; k < j + 14; k++) {
						p = (char) fotos[i].get(k);
						if (p == ';') {
							x[i].placa = "0000000";
							break;
						}
						x[i].placa = x[i].placa + p;
					}
					break;
				}
			}
		}
		return x;
	}

	/**
	 * Runs the plate-marker search on a buffer the caller supplies. Returns "" when no marker is
	 * found, and "0000000" when a ';' appears within the 7 characters after it. The limit is reset
	 * to capacity on return, but the position may stay where the scan moved it.
	 */
	public String ocrJPEG(ByteBuffer x) {
		int j, k;
		char p;

		String placa = "";
		ByteBuffer ref = ByteBuffer.allocate(7);
		ref.put((byte) ';');
		ref.put((byte) 'P');
		ref.put((byte) 'l');
		ref.put((byte) 'a');
		ref.put((byte) 'c');
		ref.put((byte) 'a');
		ref.put((byte) '=');
		ref.rewind();

		for (j = x.limit() - 8; j >= 0; j--) {
			if (x.get(j) == (byte) 0xff) break;
			x.position(j);
			x.limit(j + 7);
			if (x.compareTo(ref) == 0) {
				x.limit(x.capacity());
				for (k = j + 7; k < j + 14; k++) {
					p = (char) x.get(k);
					if (p == ';')  {
						placa = "0000000";
						break;
					}
					placa = placa + p;
				}
				break;
			}
		}
		x.limit(x.capacity());
		return placa;
	}

	/**
	 * Registers one FOTO waiter per expected photo under sem, then sends AA, FOTO, format, quality
	 * and the CRC. run() gives each incoming photo to the earliest waiter, so r keeps arrival
	 * order. Each poll waits up to 10 seconds, and a photo that does not arrive leaves null in its
	 * slot. A count of 0 gives an empty array.
	 */
	public ByteBuffer[] requisitaFotos(int formato, int qualidade) {
		int n = numeroFotos();
		if (n < 0) return null;
		ByteBuffer[] r = new ByteBuffer[n];
		ByteBuffer b;
		RecebeDados[] rd = new RecebeDados[r.length];

		try {
			sem.acquire();
		} catch (Exception e) {
			return null;
		}
		for (int i = 0; i < r.length; i++) {
			rd[i] = new RecebeDados(FOTO);
			configs.add(rd[i]);
		}

		b = ByteBuffer.allocate(6);
		b.put(CABECALHO);
		b.put(FOTO);
		b.put((byte) formato);
		b.put((byte) qualidade);
		crc(b);
		b.rewind();
		try {
			channel.write(b);
		} catch (Exception e) {
			sem.release();
			return null;
		}
		try {
			sem.release();
			for (int i = 0; i < r.length; i++) {
				r[i] = rd[i].array.poll(10, TimeUnit.SECONDS);
				// Waiters are removed whether filled or not, so late photos go to run()'s discard
				// buffer.
				configs.remove(rd[i]);
			}
		} catch (Exception e) {
			return null;
		}
		return r;
	}

	/**
	 * Same exchange as requisitaFotos for a single VIDEO reply; returns null on timeout, on a
	 * write failure or on interruption.
	 */
	public ByteBuffer requisitaVideo(int formato, int qualidade) {
		ByteBuffer b;
		ByteBuffer r = null;

		RecebeDados rd = new RecebeDados(VIDEO);

		try {
			sem.acquire();
		} catch (Exception e) {
			return null;
		}
		configs.add(rd);

		b = ByteBuffer.allocate(6);
		b.put(CABECALHO);
		b.put(VIDEO);
		b.put((byte) formato);
		b.put((byte) qualidade);
		crc(b);
		b.rewind();
		try {
			channel.write(b);
		} catch (Exception e) {
			sem.release();
			return null;
		}
		try {
			sem.release();
			r = rd.array.poll(10, TimeUnit.SECONDS);
			configs.remove(rd);
		} catch (Exception e) {
			return null;
		}
		return r;
	}

	public ByteBuffer[] requisitaFotosIO(int timeout) {
		PacoteFotos pacote;

		// Waits up to timeout seconds for the package and up to timeout more for its last photo,
		// so the call can block for about twice timeout; returns null when either wait runs out.
		pacote = envelopes.encontre(timeout);
		if (pacote == null) return null;
		FotoTempo ft;
		ft = pacote.requisitaFotoTempo(timeout);
		if (ft == null) return null;
		return ft.fotos;
	}

	public FotoTempo requisitaFotosIOtempo(int timeout) {
		PacoteFotos pacote;
		pacote = envelopes.encontre(timeout);
		if (pacote == null) return null;
		return pacote.requisitaFotoTempo(timeout);
	}

	public PacoteFotos requisitaFotosIOtempoAssincrono(int timeout) {
		// Returns the package as soon as it is announced; its photos may still be arriving, and
		// requisitaFotoTempoEspecifica waits for each one.
		return envelopes.encontre(timeout);
	}

	@Override
	public void run() {
		// Each read fills dst from its start, and the state machine walks the new bytes. estado 0
		// looks for the header and -1 reads the command byte. FOTO, VIDEO and FOTO_IO read a
		// length-prefixed image, INICIO_PACOTE reads a package announcement and ENVELOPE a loop
		// time. State 6 reads a camera log line and 100 a configuration reply.
		int read = 0;
		int temp;
		RecebeDados config = null;
		int estado = 0;
		int byteCount = 0;
		int dataLength = 0;
		int tamanhoPacote = 0;
		int auxcrc = 0;
		ByteBuffer imagem = null;
		PacoteFotos env = null;
		String mensagem = "";
		int i;
		ByteBuffer bb;
		ByteBuffer dst = ByteBuffer.allocate(8192);

		while (!Thread.interrupted()) {
			try {
				// rewind sets the position to 0 so the read stores at the start. After the read,
				// the position equals the number of bytes read, which the bulk copies use as the
				// end of valid data.
				dst.rewind();
				if (channel != null) read = channel.read(dst);
				for (i = 0; i < read; i++) {
					switch (estado) {
					case -1:
						// A FOTO frame belongs to the announced package while tamanhoPacote is
						// still positive; otherwise it is a requested photo.
						if (dst.get(i) == FOTO) {
							if (tamanhoPacote < 0) tamanhoPacote = 0;
							if (tamanhoPacote == 0)
								estado = FOTO;
							else
								estado = FOTO_IO;
						} else if (dst.get(i) == VIDEO)
							estado = VIDEO;
						else if (dst.get(i) == INICIO_PACOTE)
							estado = INICIO_PACOTE;
						else if (dst.get(i) == 10) // log message from the camera
							estado = 6;
						else if (dst.get(i) == TEMPO_LACO)
							estado = ENVELOPE;
						else {
							// Any other command byte is a configuration reply when a waiter is
							// pending for it; an unmatched byte sends the parser back to header
							// search.
							config = configs.encontre(dst.get(i));
							if (config != null) estado = 100;
						}
						if (estado == -1) estado = 0;
						byteCount = 0;
						break;

					case 0:
						if (dst.get(i) == CABECALHO) estado = -1;
						break;
					case VIDEO:
					case FOTO:
					case FOTO_IO:
						// After the command byte come one unused byte, four bytes of little-endian
						// length and then the payload. Example: the length bytes 10 27 00 00 give
						// 10000.
						if (byteCount == 0) {
							dataLength = 0;
						} else if (byteCount < 5) {
							dataLength = dataLength + (((temp = dst.get(i)) < 0 ? temp + 256 : temp) << (8 * (byteCount - 1)));
							if (byteCount == 4) {
								// A length with the top bit set reads as negative, and the frame
								// is dropped.
								if (dataLength < 0) {
									config = null;
									imagem = null;
									estado = 0;
								} else if (estado != FOTO_IO) {
									// A requested photo or video goes to the earliest waiter for
									// that command. With no waiter, the payload is read into a
									// scratch buffer and discarded.
									config = configs.encontre(((byte) estado));
									if (config != null)
										config.tamanho(dataLength);
									else
										imagem = ByteBuffer.allocate(dataLength);
								} else if (env != null)
									env.tamanho(dataLength);
								else
									estado = 0;
							}
						} else if (estado == FOTO_IO) {
							// i and byteCount skip the y bytes just copied, and the loop's own
							// increments account for the last one. Example: dataLength 100, read
							// in one piece from byteCount 5, leaves byteCount at 104, and 104 + 1
							// >= 105 closes the photo.
							int y = env.preenche(dst, i);
							i += y - 1;
							byteCount += y - 1;
							if (byteCount + 1 >= dataLength + 5) {
								estado = 0;
								// One fewer photo is left in the package; at 0, later FOTO frames
								// count as requested photos again.
								tamanhoPacote--;
							}

						} else if (config != null) {
							int y = config.preenche(dst, i);
							i += y - 1;
							byteCount += y - 1;
							// filled is set only when the buffer sized from the header is
							// complete; the waiter is then removed so that the next photo goes to
							// the next waiter.
							if (config.preenchido()) {
								estado = 0;
								configs.remove(config);
								config = null;
							}
						} else if (imagem != null) {
							int y = dst.position() - i;
							if (y > imagem.remaining()) y = imagem.remaining();
							imagem.put(dst.array(), i, y);
							i += y - 1;
							byteCount += y - 1;
							if (imagem.remaining() <= 0)
								estado = 0;
						} else
							estado = 0;
						byteCount++;
						break;

					case INICIO_PACOTE:
						// Announcement layout is a count byte, then a CRC low byte and high byte,
						// checked against the CRC of AA, INICIO_PACOTE and the count. A count byte
						// of 128 or more reads as negative and cancels the package, just like 0 or
						// a CRC mismatch.
						if (byteCount == 0)
							tamanhoPacote = dst.get(i);
						else if (byteCount == 1) {
							auxcrc = dst.get(i);
							if (auxcrc < 0) auxcrc = auxcrc + 256;
						} else if (byteCount == 2) {
							int auxcrc2 = dst.get(i);
							if (auxcrc2 < 0) auxcrc2 = auxcrc2 + 256;
							auxcrc += 256 * auxcrc2;

							bb = ByteBuffer.allocate(3);
							bb.put(CABECALHO);
							bb.put(INICIO_PACOTE);
							bb.put((byte) tamanhoPacote);

							if (tamanhoPacote <= 0 || (updateCrc(bb.array(), 3) & 0xffff) != auxcrc) {
								tamanhoPacote = 0;
							} else {

								// A previous package that is still queued, not yet taken by a
								// consumer, is dropped and its buffers reset before the new
								// package replaces it.
								if (envelopes.remove(env))
									env.clear();
								env = new PacoteFotos(tamanhoPacote);
								env.tempoLaco(tempoLaco);
								envelopes.add(env);
							}
							estado = 0;
						}
						byteCount++;
						break;
					case ENVELOPE:
						// Four little-endian bytes of loop time, applied to the current package
						// and kept for the packages that follow.
						if (byteCount == 0) tempoLaco = 0;
						int aux = dst.get(i);
						if (aux < 0) aux += 256;
						tempoLaco += aux << (8 * byteCount);
						byteCount++;
						if (byteCount >= 4) {
							if (env != null) env.tempoLaco(tempoLaco);
							estado = 0;
						}
						break;
					case 6:
						// Collects 62 bytes (byteCount 0 to 61), one character per byte, and
						// publishes the line on the last byte.
						if (byteCount == 0) mensagem = "";
						if (byteCount >= 61) {
							mensagem = mensagem + ((char) dst.get(i));
							if (!doLogViewer(mensagem)) // Failed to publish logViewer, publish only message
								LOGGER.trace(mensagem);
							estado = 0;
						} else {
							mensagem = mensagem + ((char) dst.get(i));
						}
						byteCount++;
						break;
					case 100:
						// Copies the reply straight into the waiter's buffer. The bytes after it,
						// including the CRC, are scanned in state 0 for the next header.
						if (config != null) {
							int y = config.preenche(dst, i);
							i += y - 1;
							if (config.preenchido()) {
								estado = 0;
								configs.remove(config);
								config = null;
							}
						}
						break;
					default:
						estado = 0;
						break;
					} /* switch */
				} /* for */
			} catch (Exception e) {
				// Any exception ends the loop, including a full envelopes queue or a read error.
				LOGGER.error(e.getMessage());
				LOGGER.debug("Stacktrace", e);
				break;
			}
		}
		// Nothing else closes the socket: the driver starts a new Itscam when this thread ends.
		try {
			if (channel != null) channel.close();
		} catch (IOException e) {
			LOGGER.debug("Stacktrace", e);
		}
	}

	/**
	 * Publishes a camera log line together with the camera's latest frame, fetched over HTTP from
	 * ipClient and encoded as Base64. Returns false without fetching when the log viewer is
	 * inactive or has no observers, and also on an IOException, so the caller falls back to a
	 * trace log.
	 */
	private boolean doLogViewer(String mensagem){
		Date date = new Date();
		LogViewerImpl logViewer;
		BufferedImage imBuff;
		String imageBase64;
		URL url;
		HttpURLConnection httpConnection;

		try {
			final LogViewerPublishingSubjectImpl logViewerPublishingSubject = LogViewerPublishingSubjectImpl.getInstance();
			if (!logViewerPublishingSubject.isLogViewerActive() || logViewerPublishingSubject.activeObservers() <= 0)
				return false;
			LOGGER.trace(mensagem.trim());
			imageBase64 = "";
			url = new URL("http://" + ipClient + "/api/lastframe.cgi");
			httpConnection = (HttpURLConnection) url.openConnection();
			try (InputStream is = new BufferedInputStream(httpConnection.getInputStream())) {
				imBuff = ImageIO.read(is);
				imageBase64 = ImageUtils.convertBufferedImageToBase64(imBuff);
			}
			logViewer = new LogViewerImpl();
			// The read date is the epoch time in milliseconds, written as a decimal string.
			logViewer.setReadDate(String.valueOf(date.getTime()));
			logViewer.setIpCam(ipClient);
			logViewer.setMessage(mensagem.trim());
			logViewer.setImageBase64(imageBase64);
			logViewerPublishingSubject.publishLogViewer(logViewer);
			return true;
		} catch (IOException e) {
			LOGGER.error(e.getMessage());
			LOGGER.debug("Stacktrace", e);
			return false;
		}
	}

}
