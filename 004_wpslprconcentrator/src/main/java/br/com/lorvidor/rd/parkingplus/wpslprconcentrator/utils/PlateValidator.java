/*
 * Rejects null, empty and one-character plates, and the plate 0000000; any other string passes.
 */
package br.com.lorvidor.rd.parkingplus.wpslprconcentrator.utils;

import org.apache.commons.lang.StringUtils;

public class PlateValidator {

    public static Boolean isBasicValidPlate(String plate) {
        if (StringUtils.isEmpty(plate) || plate.length() <= 1 || plate.equals("0000000")) return false;
        return true;
    }
}
