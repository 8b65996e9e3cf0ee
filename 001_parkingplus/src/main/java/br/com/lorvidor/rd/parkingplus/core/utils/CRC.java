package br.com.lorvidor.rd.parkingplus.core.utils;

public class CRC {

  /**
   * Calcula os dois últimos dígitos de validação do código de barras e os compara com os informados.
   * 
   * @return TRUE caso o CRC seja validado e FALSE caso os últimos números não estiverem corretos.
   */
  public static boolean calculaCRCTicket(String codigoBarras) {
    // Ten data digits plus two check digits; any other length fails the final comparison.
    if (codigoBarras.length() < 12) {
      return false;
    }

    StringBuilder codigo = new StringBuilder(codigoBarras.substring(0, 10));
    int crc = 0;

    // Weighted sum of each digit times its 1-based position.
    for (int i = 1; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }

    codigo.append(String.valueOf(crc % 10));

    // The sum is not reset, and the first check digit adds with weight 11. Example: "1000000000"
    // gives crc 1, then 1 + 11 = 12, so "100000000012".
    for (int i = 2; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }
    codigo.append(String.valueOf(crc % 10));

    return codigoBarras.equals(codigo.toString());
  }

  /**
   * Calcula os dois últimos dígitos de validação do código do cartão do cliente e os compara com os informados.
   * 
   * @return TRUE caso o CRC seja validado e FALSE caso os últimos números não estiverem corretos.
   */
  public static boolean calculaCRCCartao(String cartao) {
    // Fewer than two characters throws StringIndexOutOfBoundsException.
    StringBuilder codigo = new StringBuilder(cartao.substring(0, cartao.length() - 2));
    int crc = 0;

    for (int i = 1; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }

    codigo.append(String.valueOf(crc % 10));

    for (int i = 2; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }
    codigo.append(String.valueOf(crc % 10));

    return cartao.equals(codigo.toString());
  }

  /**
   * Appends the same two check digits that calculaCRCCartao verifies, e.g. "1000000000" becomes
   * "100000000012".
   */
  public static String adicionarCRC(String dados) {
    StringBuilder codigo = new StringBuilder(dados);
    int crc = 0;

    for (int i = 1; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }

    codigo.append(String.valueOf(crc % 10));

    for (int i = 2; i < codigo.length() + 1; i++) {
      crc = crc + (Character.getNumericValue(codigo.charAt(i - 1)) * i);
    }

    codigo.append(String.valueOf(crc % 10));

    return codigo.toString();
  }
}
