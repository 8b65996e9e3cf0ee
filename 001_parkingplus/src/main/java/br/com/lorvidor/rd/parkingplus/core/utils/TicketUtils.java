package br.com.lorvidor.rd.parkingplus.core.utils;

/**
 * Classe utilizada para cálculo do CRC que assegura a integridade de dados Interegiciados como ticket contendo código de barras.
 *
 */
public class TicketUtils {

	/**
	 * Método utilizado para calcular o CRC utilizado em validação de dados via numeração.
	 *
	 * Obs.: Utilizado no ticket (Recibo)
	 *
	 * @param aCodigo
	 * @return
	 */
	public static String calculaCRC(String aCodigo) {

		// Appends two check digits. Each byte's low four bits are weighted by its 1-based
		// position; for '0' to '9' this is the digit's value. The second pass starts at position 2
		// and keeps adding to the first sum: "12" gives 5, so "125", then 5+4+15 = 24, so "1254".
		int crc = 0;

		String str = aCodigo;

		for (int i = 1; i <= str.length(); i++) {
			crc += (str.getBytes()[i - 1] & 0x0f) * i;
		}

		str = str + (crc % 10);

		for (int i = 2; i <= str.length(); i++) {
			crc += (str.getBytes()[i - 1] & 0x0f) * i;
		}

		str = str + (crc % 10);

		return str;
	}
}
