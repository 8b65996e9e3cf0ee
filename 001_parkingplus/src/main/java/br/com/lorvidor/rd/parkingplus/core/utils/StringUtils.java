package br.com.lorvidor.rd.parkingplus.core.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang.builder.StandardToStringStyle;

public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * Shared style for commons-lang ToStringBuilder output: short class names, and no identity
	 * hash code after the class name.
	 */
	public static final StandardToStringStyle standardToStringStyle =
			new StandardToStringStyle ();
	static {
		standardToStringStyle.setUseShortClassName (true);
		standardToStringStyle.setUseIdentityHashCode (false);
	}




	  /**
	   * Concatenates the arrays in argument order. The size is counted first so the list and the
	   * returned array are allocated exactly once.
	   */
	  public static String[] join (String[] ... arrays) {

		    int size = 0;
		    for (String []array : arrays) {
		      size +=array.length;
		    }
		    List<String> list = new ArrayList<> (size);

		    for(String[] array : arrays) {
		        list.addAll (Arrays.asList (array));
		    }
		    return list.toArray (new String[size]);
		}


	/**
	 * Switches the decimal point to a comma and pads a single decimal digit, so "12.5" becomes
	 * "12,50" and "3.75" becomes "3,75". A whole amount gets ",00": "12" becomes "12,00", and null
	 * "0,00".
	 */
	public static String formatarMoeda(String aValor) {

		String valor = aValor == null ? "0" : aValor;
		String []aux = {valor, "00"};
		if(valor.contains(".")){
			valor = valor.replace(".", ",");
			aux = valor.split(",");
			if(aux[1].length()==1&&aux.length==2)
				aux[1]=aux[1]+"0";
		}
		return aux[0]+","+aux[1];
	}


	/**
	 *
	 * Método utilizado para formatar um inteiro no formato moeda
	 *
	 * @param valor
	 * @param aSeparadorDecimal
	 * @return
	 *
	 */
	public static String formatarMoeda(int valor, char aSeparadorDecimal) {
		// The value is in cents. Math.abs keeps the sign out of the cents part, so 12345 gives
		// "123,45" and -12345 gives "-123,45"; -50 has no whole part to carry it and gives "-0,50".
		int centavos = Math.abs(valor % 100);
		int inteiros = valor / 100;
		
		String strCentavos = String.valueOf(centavos);
		// Pads to two digits, so 5 cents gives "0,05" rather than "0,5".
		if (centavos < 10) {
			strCentavos = "0" + centavos;
		}		
		return (valor < 0 && inteiros == 0 ? "-" : "") + inteiros + String.valueOf(aSeparadorDecimal) + strCentavos;
	}
	
	/**
	 * Counts whole hours and drops fractional minutes, so 135.7 gives "2:15", which is padded to
	 * "02:15". leftPad never shortens, so 600 minutes or more gives more than five characters.
	 */
	public static String converteMinutosHoras(float tempo){
		float min = 60f;
		int countHoras = 0;
		String minutos = null;
		String valor = null;
		while(tempo>=min){
			tempo = tempo - min;
			countHoras++;
		}
		if(tempo<10){
			minutos = "0"+(int)tempo;
		}else{
			minutos = ""+(int)tempo;
		}
		valor = ""+countHoras+":"+minutos;
		valor = org.apache.commons.lang.StringUtils.leftPad(valor, 5, "0");
		return valor;
	}

	/**
	 * Concatena os dois objetos, ignorando os nulos.
	 *
	 * @param aString1
	 * @param aString2
	 * @return String concatenada
	 */
	public static String concat(Object aString1, Object aString2) {
		// The extra leading null is dropped by the varargs overload's null filter, so the result
		// is just the two values joined.
		return concat((String) null, aString1, aString2);
	}

	/**
	 * Concatena os objetos contidos na lista, ignorando os nulos.
	 *
	 * @param aStringList
	 * @return String concatenada
	 */
	public static String concat(Object ... aStringList) {

		// Null entries are skipped, and an empty argument list gives "".
		StringBuffer myRet = new StringBuffer();

		for (Object myString : aStringList) {
			if(myString!=null)
				myRet.append(myString);
		}

		return myRet.toString();
	}

	/**
	 * @deprecated
	 * @param aString
	 * @param aSeparator
	 * @return
	 */
	@Deprecated
	public static String[] stringToArray(String aString,  String aSeparator) {

		return StringUtils.split(aString, aSeparator);
	}
	
	/**
	 *
	 * Método que repete uma string na quantidade de vezes desejada, tendo a opção de um separador entre as strings.
	 *
	 * @param aString
	 * @param aSeparator
	 * @param aCount
	 * @return
	 *
	 */
	public static String repeat(String aString,  String aSeparator, int aCount) {

		// Appends a separator after every copy and then strips the last one: ("a", ",", 3) gives
		// "a,a,a," and then "a,a,a". A count of zero gives "".
		String myTemp = StringUtils.repeat(aString + aSeparator, aCount);

		return org.apache.commons.lang.StringUtils.removeEnd(myTemp, aSeparator);
	}

	/**
	 * The colon is removed and the digits are padded to four, so the first two digits are hours:
	 * "1:30" becomes "0130", which is 60 + 30 = 90.
	 */
	public static int converterHorasEmMinutos(String tempo){
		
		tempo = tempo.replace(":", "");
		tempo = org.apache.commons.lang.StringUtils.leftPad(tempo, 4, "0");
		int horas = Integer.parseInt(tempo.substring(0, 2)) * 60;
		int minutos = Integer.parseInt(tempo.substring(2, 4));
		
		return horas + minutos;
	}
	/**
	 * Returns the first letter of "TRUE" or "FALSE", so the result is always 'T' or 'F'.
	 */
	public static char converterBooleanToChar(boolean bool){
		
		return String.valueOf(bool).toUpperCase().toCharArray()[0];
		
	}
	
	/**
	 * Only an uppercase 'T' is true, so any other char, including 't', is false.
	 */
	public static boolean converterCharToBoolean(char bool){
		
		return bool == 'T';
	}
	
	/**
	 * Método responsável por separar uma string em palavras onde encontrar uma letra maiúscula.
	 * Cada palavra começa com letra maiúscula e o restante fica em minúsculo.
	 *
	 * Ex: umAbacaxi => Um Abacaxi
	 * @param string
	 * @return
	 */
	public static String camelCaseToHuman(String string){
		if (string == null){
			return "";
		}

		String result = org.apache.commons.lang.StringUtils.join(org.apache.commons.lang.StringUtils.splitByCharacterTypeCamelCase(string), ' ');
		return WordUtils.capitalizeFully(result);
	}
	
	/**
	 *
	 * Método utilizado para extrair de uma String apenas números inteiros.
	 *
	 * @param string
	 * @return
	 *
	 */
	public static String apenasNumeros(String string) {
		if (string == null) {
			return "";
		}
		
		return string.replaceAll("[^0-9]", "");
	}

	/**
	 *
	 * Método utilizado para remover os números de uma String.
	 *
	 * @param string
	 * @return
	 *
	 */
	public static String removeNumeros(String string) {

		if (string == null) {
			return "";
		}
		
		return string.replaceAll("[0-9]", "");
	}
	
	/**
	 *
	 * Método que verifica um limite de caracter. Se estiver fora da delimitação de caracteres ele retorna uma subsequencia da String com o tamanho limite.
	 *
	 * @param string
	 * @param maxDigits
	 * @return
	 *
	 */
	public static String truncarString(String string, int maxDigits, boolean naoNulo) {
		// The string is trimmed before it is measured, so the result is trimmed even when it is
		// already short enough.
		if (string == null) {
			if (naoNulo){
				return "";
			}else{
				return null;
			}
		}
		
		string = string.trim();
		
		if (string.length() > maxDigits) {
			return string.substring(0, maxDigits);
		} else {
			return string;
		}
	}

	/**
	 *
	 * Método que verifica um limite de caracter. Se estiver fora da delimitação de caracteres ele retorna uma subsequencia da String com o tamanho limite.
	 *
	 * @param string
	 * @param maxDigits
	 * @return
	 *
	 */
	public static String truncarString(String string, int maxDigits, String padrao) {
		if (string == null) {
			return padrao;
		}
		
		string = string.trim();
		
		if (string.length() > maxDigits) {
			return string.substring(0, maxDigits);
		} else {
			return string;
		}
	}

	public static String stringValueOf(Object o) {

		// Also treats a toString() that returns null as "".
		return o == null ? "" : o.toString() == null ? "" : o.toString();
	}

	/**
	 * Only an unsupported encoding falls back to the raw input. URLDecoder still throws
	 * IllegalArgumentException on malformed escapes.
	 */
	public static String safeUrlDecode(String string, String encode) {

		String mensagem;

		try {
			mensagem = URLDecoder.decode(string, encode);
		} catch (UnsupportedEncodingException e) {
			mensagem = string;
		}
		return mensagem;
	}
	
	/**
	 * The first appendTo adds nothing and every later call adds the separator. Call it before each
	 * item to get a list with no leading or trailing separator.
	 */
	public static final class SmartSeparator {

		private final String separatorString;
		private String state;

		public SmartSeparator(String separatorString) {

			this.state = "";
			this.separatorString = separatorString;
		}

		public StringBuilder appendTo(StringBuilder dest) {

			dest.append(state);
			state = separatorString;
			return dest;
		}
		
	}

	/**
	 * Remove caracteres especiais de uma String e coloca tudo em minúsculo.
	 * Exemplo: normalizeString("Ação Número 1", true) -> "acaonumero1"
	 *
	 * @param string String a ser normalizada
	 * @param removeWhitespaces se for true, todos os whitespaces serão removidos, caso contrário serão convertidos para um único espaço
	 * @return String com caracteres especiais removidos e tudo em minúsculo
	 */
	public static String normalizeString(String string, Boolean removeWhitespaces) {

		if (string == null) {
			return "";
		}
		// NFD splits accented letters into a base letter plus combining marks. The marks are then
		// stripped, together with anything that is neither a word character nor whitespace, so
		// "Ação" becomes "acao".
		string = Normalizer.normalize(string.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}|[^\\w\\s]", "");
		string = removeWhitespaces ? string.replaceAll("[\\s-]+", "") : string.replaceAll("[\\s-]+", " ");
		return string.trim();
	}

	/**
	 * Remove caracteres especiais de uma String e coloca tudo em minúsculo.
	 * Exemplo: normalizeNumber("11.122-233") -> "11122233"
	 *
	 * @param number String representando um número
	 * @return String com caracteres especiais removidos
	 */
	public static String normalizeNumber(String number) {

		// Throws when nothing remains after normalizing, or when the rest is not all digits:
		// "11.122-233" gives "11122233".
		number = normalizeString(number, true);
		if (isEmpty(number)) {
			throw new IllegalArgumentException("Documento em branco.");
		}

		if (!isNumeric(number)) {
			throw new IllegalArgumentException("Documento n\u00c3\u00a3o \u00c3\u00a9 um n\u00c3\u00bamero.");
		}

		return number;
	}

	public static String normalizeStringWithHyphen(String str) {
	    if (str != null) {
	        str = Normalizer.normalize(str, Normalizer.Form.NFD);
	        str = str.replaceAll("[^\\p{ASCII}]", "");
	        str = str.replaceAll("[^a-zA-Z0-9 -]", "");
	    }
	    return str;
	}
	
	public static String defaultIfBlank(String string, String defaultValue) {
		if (StringUtils.isBlank(string)) {
			return defaultValue;
		} else {
			return string;
		}
	}
	
	public static String maskName(String fullName) {
		return maskName(fullName, RandomUtils.random);
	}
	
	/**
	 * The first name keeps two leading characters, one trailing character and its real asterisk
	 * count. Later names keep one character at each end and get a random number of asterisks:
	 * "Maria Souza" becomes "Ma**a S?a". Repeated spaces produce empty parts, which are masked as
	 * asterisks only.
	 */
	public static String maskName(String fullName, Random random) {
		if(isBlank(fullName)) {
			return ""; 
		}		
		String[] names = fullName.split(" ");		
		final StringBuilder builder = new StringBuilder();
		builder.append(maskSingleName(names[0], 2, 1, false, random));
		for(int i=1; i<names.length; i++) {
			builder.append(" ");
			builder.append(maskSingleName(names[i], 1, 1, true, random));
		}
		return builder.toString();
	}
	
	private static String maskSingleName(String name, 
			int charsStart, int charsEnd, boolean randomAsterisks, Random random) {
		final int length = name.length();
		if(length <= 1) {
			return name + (randomAsterisks ? asterisks(RandomUtils.nextInt(random, 1, 4)) : "");
		}		
		if(length == 2) {
			return name.charAt(0) + (randomAsterisks ? asterisks(RandomUtils.nextInt(random, 1, 4)) : "*");
		}
		// When the kept ends would overlap, both are reduced by half the excess. The compound
		// assignment truncates to int: for "Ana" with 2+1, extra is 0.5, start becomes 1 and end
		// becomes 0, so the result is "A**".
		if(charsStart + charsEnd >= length) {
			// overlap, adjust
			// (charsStart + x) + (charsEnd + x) = charsStart + charsEnd - length + 1;
			final double extra = new Double(charsStart + charsEnd - length + 1) / 2;
			charsStart -= extra;
			charsEnd -= extra;
		}
		final int asterisks = length - (charsStart + charsEnd);		
		return name.substring(0, charsStart) + 
				asterisks(randomAsterisks ? RandomUtils.nextInt(random, 1, 6) : asterisks) + 
				name.substring(length - charsEnd);
	}
	
	/**
	 * Zero or negative counts give "".
	 */
	private static String asterisks(int n) {
		if(n <= 0) {
			return "";
		}
		final char[] chars = new char[n];
		Arrays.fill(chars, '*');
		return new String(chars);
	}

}
