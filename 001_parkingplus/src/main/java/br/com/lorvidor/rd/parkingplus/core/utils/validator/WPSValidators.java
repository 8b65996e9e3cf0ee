package br.com.lorvidor.rd.parkingplus.core.utils.validator;

public class WPSValidators {
    /** Valida somente a estrutura, não checa se documento existe mesmo */
    public static boolean isCpfSomenteNumeros(String notNullValue) {
        // The length is checked on the raw value, so formatted input of another length fails. A
        // null argument throws here.
        return notNullValue.length() == 11 && WPSDocumentValidator.isValid(CPFValidator.getInstance(), notNullValue);
    }

    /** Valida somente a estrutura, não checa se documento existe mesmo */
    public static boolean isCnpjSomenteNumeros(String notNullValue) {
        return notNullValue.length() == 14 && WPSDocumentValidator.isValid(CNPJValidator.getInstance(), notNullValue);
    }

    /** Valida se o valor é um CPF ou um CNPJ com somente números */
    public static boolean isCpfOuCpnjSomenteNumeros(String notNullValue) {
        return isCpfSomenteNumeros(notNullValue) || isCnpjSomenteNumeros(notNullValue);
    }
}
