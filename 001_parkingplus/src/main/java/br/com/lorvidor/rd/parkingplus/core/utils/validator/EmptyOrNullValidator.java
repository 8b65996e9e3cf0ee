package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import java.util.List;

// Considera válido somente um valor nulo ou vazio
public class EmptyOrNullValidator implements WPSValidator {

    @Override
    public Boolean isValid(String strToValidate) {
        // A string of spaces is not empty and returns false.
        return strToValidate == null || "".equals(strToValidate);
    }

    @Override
    public Boolean isValidRegex(String strToValidate, List<String> listaRegex) {
        // The same regex match as LicensePlateValidator's: any regex matching gives true.
        return LicensePlateValidator.getInstance().isValidRegex(strToValidate, listaRegex);
    }

}
