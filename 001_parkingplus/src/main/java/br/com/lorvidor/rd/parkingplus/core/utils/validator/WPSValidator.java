package br.com.lorvidor.rd.parkingplus.core.utils.validator;

import java.util.List;

/**
 * Interface que define o padrão para as classes de validação.
 *
 */
public interface WPSValidator {

	/**
	 * Esse método é responsável por validar o {@link String} passado como
	 * parâmetro.
	 * 
	 * @param strToValidate
	 *            {@link String} que será validada.
	 * @return {@link Boolean} Sendo True se estiver correto e False quando não
	 *         passar na validação.
	 */
	Boolean isValid(String strToValidate);

	/**
	 * Esse método valida o {@link String} passado como parâmetro comparando com
	 * as expressões regulares.
	 * 
	 * @param strToValidate
	 *            {@link String} que será validada.
	 * @param listaRegex
	 *            {@link List} de expressões regulares para comparar em cada item
	 *            da lista.
	 * @return {@link Boolean} Sendo True se estiver correto e False quando não
	 *         passar na validação.
	 */
	Boolean isValidRegex(String strToValidate, List<String> listaRegex);

}
