/*
 * Validates vehicle plates. It accepts three letters followed by four digits, or by digit, letter,
 * two digits, with an optional hyphen after the letters. It also matches against a caller's regex
 * list, which the other validators reuse.
 */
package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import java.util.List;

public class LicensePlateValidator implements WPSValidator {
    private static final LicensePlateValidator instance = new LicensePlateValidator();
    
    private LicensePlateValidator() {}

    public static LicensePlateValidator getInstance() {
        return instance;
    }

    @Override
    public Boolean isValid(String placa) {
        // Examples that pass: ABC-1234, abc1234, ABC1D23.
        return placa != null && (placa.matches("[A-Za-z]{3}-?\\d{4}") || placa.matches("[a-zA-Z]{3}-?[0-9][a-zA-Z][0-9]{2}"));
    }

    @Override
    public Boolean isValidRegex(String placa, List<String> listaRegex) {
        Boolean placaValida = false;
        // String.matches needs a whole-string match. Every regex is evaluated without stopping
        // early. A null plate or an empty list gives false.
        for (final String regex : listaRegex) {
            if (placa != null && placa.matches(regex)) {
                placaValida = true;
            }
        }
        return placaValida;
    }

}
