/*
 * Lets one formatter object be shared across threads. Each thread lazily gets its own
 * SimpleDateFormat built from the constructor's pattern, and every parse and format call delegates
 * to that per-thread copy.
 */
package br.com.lorvidor.rd.parkingplus.core.text;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ThreadSafeDateFormat {

	/**
	 * One DateFormat per thread, because SimpleDateFormat keeps mutable state while it works.
	 */
	private final ThreadLocal<DateFormat> df;

	public ThreadSafeDateFormat(final String format) {
		this.df = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				// Runs on a thread's first get(), so a bad pattern throws there, not in the
				// constructor.
				return new SimpleDateFormat(format);
			}
		};
	}

	public Date parse(String source) throws ParseException {
		return df.get().parse(source);
	}

	public Date parse(String source, ParsePosition pos) {
		return df.get().parse(source, pos);
	}

	public String format(Date date) {
		return df.get().format(date);
	}

	public StringBuffer format(Date date, StringBuffer toAppendTo,
			FieldPosition fieldPosition) {
		return df.get().format(date, toAppendTo, fieldPosition);
	}

}
