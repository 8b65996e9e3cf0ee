package br.com.lorvidor.rd.parkingplus.core.utils;

import br.com.lorvidor.rd.parkingplus.core.text.ThreadSafeDateFormat;

import com.sun.org.apache.xerces.internal.jaxp.datatype.XMLGregorianCalendarImpl;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateUtils {

	/**
	 * Shared formatter for "dd/MM/yyyy HH:mm:ss", used by stringToDate and getDateFromString.
	 */
	private static ThreadSafeDateFormat formatador = new ThreadSafeDateFormat("dd/MM/yyyy HH:mm:ss");

	public static final long MILISSEGUNDOS_EM_UM_SEGUNDO 	= 1 * 1000;
	public static final long MILISSEGUNDOS_EM_UM_MINUTO 	= 60 * MILISSEGUNDOS_EM_UM_SEGUNDO;
	public static final long MILISSEGUNDOS_EM_UMA_HORA 		= 60 * MILISSEGUNDOS_EM_UM_MINUTO;
	public static final long MILISSEGUNDOS_EM_UM_DIA 		= 24 * MILISSEGUNDOS_EM_UMA_HORA;

	public static final ThreadSafeDateFormat ISO8601 = new ThreadSafeDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

	private DateUtils() {}

	/**
	 * Keeps the day in the default time zone and replaces only the time fields. Calendar is
	 * lenient by default, so out-of-range values roll into the next field.
	 */
	private static Date setHMS(Date data, int hour, int min, int sec, int msec) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(data);

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, sec);
		calendar.set(Calendar.MILLISECOND, msec);

		return calendar.getTime();
	}

	public static Date truncarData(Date aData) {
		return setHMS(aData, 0,0,0,0);
	}

	public static Timestamp truncarDataTimestamp(Date aData) {
		return new Timestamp(truncarData(aData).getTime());
	}

	/**
	 * Last millisecond of the day, 23:59:59.999, for use as an inclusive upper bound.
	 */
	public static Date truncarDataFinal(Date aData) {
		return setHMS(aData, 23,59,59,999);
	}

	public static Timestamp truncarDataFinalTimestamp(Date aData) {
		return new Timestamp(truncarDataFinal(aData).getTime());
	}

	/**
	 * Keeps the time of day and moves the date to 1 Jan 1970 in the default zone, so two results
	 * compare by time of day only.
	 */
	public static Date truncarHora(Date aData) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(aData);

		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.MONTH, 0);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		return calendar.getTime();
	}

	public static Date hoje() {
		return truncarData(new Date());
	}

	public static Date inc(Date data, int calendarField, int amount) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(data);
		calendar.add(calendarField, amount);
		return calendar.getTime();
	}

	public static Date incMes(Date date, int amount) {
		return org.apache.commons.lang.time.DateUtils.add(date, Calendar.MONTH, amount);
	}

	/**
	 * Converte de um epoch local (milisegundos desde o início de 1970 no horário local)
	 * para uma data mais convencional.
	 *
	 * @param millisSinceLocalEpoch
	 * 		milisegundos desde o epoch local.
	 *
	 * @return
	 * 		A data, retornada como um objeto do tipo Date.
	 */
	public static Date dateFromLocalEpoch(long millisSinceLocalEpoch) {
		TimeZone local = TimeZone.getDefault();
		// The zone offset is taken at instant 0, not at the returned instant, so a daylight-saving
		// rule in force at the target date is not applied.
		long millisSinceEpoch = millisSinceLocalEpoch - local.getOffset(0);
		return new Date(millisSinceEpoch);
	}

	public static XMLGregorianCalendar dateToXMLGregorianCalendar(Date date) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return new XMLGregorianCalendarImpl(calendar);
	}

	public static int diferencaEmDias(Date dataInicial, Date dataFinal) {
		// Integer division truncates toward zero: +36h gives 1 and -36h gives -1. A 23-hour
		// daylight-saving day gives 0.
		return ((int) (((dataFinal.getTime() - dataInicial.getTime()) / MILISSEGUNDOS_EM_UM_DIA)));
	}

	public static int intervaloEmDias(Date qualquer, Date ordem) {
		return Math.abs(diferencaEmDias(qualquer, ordem));
	}

    /**
     * Positive when date1 is later. Partial minutes are dropped, so 119,999 ms gives 1.
     */
    public static int diferencaEmMinutos(Date date1, Date date2) {
        long millis = date1.getTime() - date2.getTime();
        return (int) ((millis / 60) / 1000);
    }

	/**
	 * Joda's Interval throws IllegalArgumentException when fim is before inicio.
	 */
	public static Interval intervaloEntre(Date inicio, Date fim) {
		DateTime t1 = new DateTime(inicio);
		DateTime t2 = new DateTime(fim);
		return new Interval(t1, t2);
	}

	/**
	 * Gera uma representação em String do milisegundos dado, no formato "Xdias Yh ZZm ZZs SSSms".
	 * Ex:
	 * 		262.801.032 = 3dias 1h 00m 01s 032ms
	 * 		86.401.032 = 1dia 0h 00m 01s 032ms
	 * 		490.032 = 08m 10s 032ms
	 * 		140 = 140ms
	 *
	 * @param millis
	 * 		tempo em millisegundos
	 *
	 * @return
	 * 		tempo em formato d/h/m/s/ms
	 */
	public static String milisegundosParaIntervalo(long millis) {

		final long UM_SEGUNDO = 1000;
		final long UM_MINUTO  = UM_SEGUNDO * 60;
		final long UMA_HORA   = UM_MINUTO * 60;
		final long UM_DIA     = UMA_HORA * 24;

		long dias, horas, minutos, segundos;

		// Each step takes the whole units of one size and leaves the remainder for the next,
		// smaller unit.
		dias 	 = millis / UM_DIA;
		millis 	-= dias * UM_DIA;
		horas 	 = millis / UMA_HORA;
		millis 	-= horas * UMA_HORA;
		minutos  = millis / UM_MINUTO;
		millis 	-= minutos * UM_MINUTO;
		segundos = millis / UM_SEGUNDO;
		millis 	-= segundos * UM_SEGUNDO;

		// Leading zero units are omitted, but every unit after the first shown one appears, e.g.
		// 3,601,000 gives "1h 00m 01s 000ms".
		if(dias > 0) {
			String plural = (dias > 1) ? "dias" : "dia";
			return String.format("%d%s %dh %02dm %02ds %03dms", dias, plural, horas, minutos, segundos, millis);
		} else if(horas > 0) {
			return String.format("%dh %02dm %02ds %03dms", horas, minutos, segundos, millis);
		} else if(minutos > 0) {
			return String.format("%02dm %02ds %03dms",  minutos, segundos, millis);
		} else if(segundos > 0){
			return String.format("%02ds %03dms", segundos, millis);
		} else {
			return String.format("%dms", millis);
		}
	}

	/**
	 * Hours are not capped at 24: 135 gives "02:15" and 1500 gives "25:00".
	 */
	public static String minutosEmHoras(int minutos) {
		final long UMA_HORA   = 60;
		long horas 	 = minutos / UMA_HORA;
		minutos 	-= horas * UMA_HORA;
		return String.format("%02d:%02d", horas, minutos);
	}

	public static String formatarTempoData(Date data) {
		// The deprecated Date getters read the time in the default zone.
		String horas = StringUtils.leftPad("" + data.getHours(), 2, '0');
		String min = StringUtils.leftPad("" + data.getMinutes(), 2, '0');
		String seg = StringUtils.leftPad("" + data.getSeconds(), 2, '0');
		return horas + ":" + min + ":" + seg;
	}

	public static Date converterStringEmDate(String tempo) {
		// Accepts "HH:mm:ss" or "HHmmss". Fewer than six digits after the colons are stripped
		// throws StringIndexOutOfBoundsException.
		tempo = tempo.replace(":", "");
		int horas = Integer.parseInt(tempo.substring(0,2));
		int minutos = Integer.parseInt(tempo.substring(2,4));
		int seg = Integer.parseInt(tempo.substring(4,6));
		// Places the time on 1 Jan 1970 local, the same base that truncarHora uses.
		return new Date(70,0,1,horas,minutos,seg);
	}

	public static int converterEmMinutos(Date permanencia) {
		if (permanencia == null) {
			return 0;
		}
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(permanencia);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	public static String stringToDate(String data) {
		// Input is "ddMMyyyy": "05032018" gives "05/03/2018 00:00:00". The Date constructor takes
		// year-1900 and a 0-based month.
		int dia = Integer.parseInt(data.substring(0, 2));
		int mes = Integer.parseInt(data.substring(2, 4));
		int ano = Integer.parseInt(data.substring(4, 8));
		return formatador.format(new Date(ano - 1900, mes - 1, dia, 0, 0, 0));
	}

	public static Date getDateFromString(String data) {
		Date newDate;
		try {
			newDate = formatador.parse(data);
		} catch (ParseException e) {
			// The deprecated Date(String) constructor throws IllegalArgumentException if it cannot
			// read the text either.
			newDate = new Date(data);
			log.error("Nao foi possivel parsear a data: " + data);
		}

		return newDate;
	}

	public static Date converterStringToDateTime(String formato, String dataHora) throws ParseException {
		// A new SimpleDateFormat is built on each call, so no instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		return sdf.parse(dataHora);
	}

	public static String converterDateTimeToString(String formato, Date dataHora) throws ParseException {
		ThreadSafeDateFormat threadSafeDateFormat = new ThreadSafeDateFormat(formato);
		return threadSafeDateFormat.format(dataHora);
	}

	public static Date converterUtcToLocalTime(Date dataUtc) throws ParseException {
		SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfUTC   = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		sdfLocal.setTimeZone(TimeZone.getDefault());
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date localDate;

		Calendar c = Calendar.getInstance();
		c.setTime(dataUtc);

		try {
			// Formats in the local zone and reads the text back as UTC, which shifts the instant
			// by the local offset. At UTC-3, 12:00Z becomes 09:00Z. Milliseconds are lost.
			localDate = sdfUTC.parse(sdfLocal.format(c.getTime()));
		} catch (ParseException e) {
			localDate = dataUtc;
			System.out.println("1 - Nao foi possivel parsear a data (1): " + dataUtc);
			// The new exception keeps only the message and offset, not the cause.
			throw new ParseException(e.getMessage(), e.getErrorOffset());
		}

		return localDate;
	}

	public static Date converterUtcToLocalTime(long dataUtc, String formatoUtc) throws ParseException {
		SimpleDateFormat sdfPadrao= new SimpleDateFormat(formatoUtc);
		Calendar c = Calendar.getInstance();
		Date utcDate = null;

		try {
			// The decimal digits of dataUtc are read with formatoUtc, e.g. 20180326101500 gives
			// 26/03/2018 10:15:00, before the shift.
			utcDate = sdfPadrao.parse(Long.toString(dataUtc));
			c.setTime(utcDate);
			return converterUtcToLocalTime(c.getTime());
		} catch (ParseException e) {
			System.out.println("Nao foi possivel parsear a data (2): " + dataUtc);
			throw new ParseException(e.getMessage(), e.getErrorOffset());
		}
	}

	public static Date converterUtcToLocalTime(long dataUtc) throws ParseException {

		try {
			return converterUtcToLocalTime(dataUtc, "yyyyMMddHHmmss");
		} catch (ParseException e) {
			System.out.println("Nao foi possivel parsear a data (3): " + dataUtc);
			throw new ParseException(e.getMessage(), e.getErrorOffset());
		}
	}

	public static boolean horarioDentroDoIntervalo(Date dataInicio, Date dataFim, Date data) {
		Date inicio = DateUtils.truncarHora(dataInicio);
		Date fim = DateUtils.truncarHora(dataFim);
		Date target = DateUtils.truncarHora(data);
		// Both ends are inclusive. A window that crosses midnight (start later than end) matches
		// no time.
		return target.before(inicio) || target.after(fim) ? false : true;
	}
	
	public static Date dataSomandoIntervalo(Date agora, String intervalo) {
		Calendar calendar = Calendar.getInstance();
		// Expects "H:m", e.g. "01:30" adds 90 minutes. Fields after the second are ignored, and at
		// least two are required.
		String[] split = intervalo.split(":");
		calendar.setTime(agora);
		calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(split[0]));
		calendar.add(Calendar.MINUTE, Integer.parseInt(split[1]));
		return calendar.getTime();
	}

	/** 
	 * Dada uma data retorna a data que representará o início de uma faixa de tempo. 
	 * Por exemplo: dado o valor de {@param date} 2018/03/00 08:00, o retorno será 
	 * 2018/03/00 00:00, que indica o início de um período relativo a data 2018/03/00.
	 * 
	 * @param date Data a ter sua faixa de tempo definida.
	 * @return Início da faixa de tempo.
	 */
	public static Date dataInicial(Date date) {
		return truncarData(date);
	}
	
	/** 
	 * Dada uma data retorna a data que representará o fim de uma faixa de tempo.
	 * Por exemplo: dado o valor de {@param date} 2018/03/00 08:00, o retorno será
	 * 2018/03/01 00:00, que indica o fim de um período relativo a data 2018/03/00.
	 * 
	 * A retornada data final {@param date} + 1 dia 00:00:00.
	 *  
	 * @param date Data a ter sua faixa de tempo definida.
	 * @return Fim da faixa de tempo.
	 */
	public static Date dataFinal(Date date) {
		// Exclusive end: 00:00 of the next day. truncarDataFinal gives the inclusive end instead.
		Calendar calendar = Calendar.getInstance();
	
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		
		return calendar.getTime();
	}
	
	/**
	 * Verificar se houve a quantidade de tempo passado por parâmento, entre a data de criação (atual)
	 * e a data de referência (qualquer data).
	 * 
	 * Exemplo:
	 * 1. criacao = 26/03/2018 10:00
	 * 2. duracao = 1 horas e 20 minutos
	 * 3. agora   = 26/03/2018 11:15
	 * 
	 * resultado false (considerando "agora" a data e hora atual)
	 * 
	 * @param criacao Data inicical (referência)
	 * @param duracao Duração (em quantidade de tempo)
	 * @param agora   Data final (referência)
	 * @return Se a duração foi atingida.
	 */
	public static boolean duracaoAtingida(Date criacao, Duration duracao, Date agora) {
		Interval interval = DateUtils.intervaloEntre(criacao, agora);
		// The check is strict, so an elapsed time exactly equal to duracao returns false. agora
		// before criacao throws.
		return interval.toDuration().isLongerThan(duracao);
	}
	
	/**
	 * Verificar se houve a quantidade de tempo passado por parâmento, entre a data de criação (atual)
	 * e a data de referência (qualquer data).
	 * 
	 * @param criacao Data inicical (referência)
	 * @param duracao Duração (em quantidade de tempo)
	 * @return Se a duração foi atingida.
	 */
	public static boolean duracaoAtingida(Date criacao, Duration duracao) {
		return duracaoAtingida(criacao, duracao, new Date());
	}
	
}
