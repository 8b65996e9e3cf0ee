package br.com.lorvidor.rd.parkingplus.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Static utils for CRC32
 */
public class Crc32 {

  private Crc32() {
    // no instances
  }

  /**
   * Generate a CRC32 of an String
   */
  public static String of(String src) {
    CRC32 crc32 = new CRC32();
    crc32.update(src.getBytes(StandardCharsets.UTF_8));
    // Zero-padded to eight uppercase hex digits: 0x1F becomes "0000001F".
    return String.format("%08X", crc32.getValue()).substring(0, 8);
  }

}
