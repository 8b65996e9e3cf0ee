/*
 * Lets one number formatter be shared across threads. Each thread lazily gets its own
 * DecimalFormat built from the constructor's pattern, and every parse and format call delegates to
 * that per-thread copy.
 */
package br.com.lorvidor.rd.parkingplus.core.text;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class ThreadSafeNumberFormat {

	/**
	 * One NumberFormat per thread, because DecimalFormat keeps mutable state while it works.
	 */
	private final ThreadLocal<NumberFormat> df;

	public ThreadSafeNumberFormat(final String format) {
		this.df = new ThreadLocal<NumberFormat>() {
			@Override
			protected NumberFormat initialValue() {
				// Runs on a thread's first get(), so a bad pattern throws there, not in the
				// constructor.
				return new DecimalFormat(format);
			}
		};
	}

	public Number parse(String source) throws ParseException {
		return df.get().parse(source);
	}

	public Number parse(String source, ParsePosition pos) {
		return df.get().parse(source, pos);
	}

	public String format(Number number) {
		return df.get().format(number);
	}

	public StringBuffer format(Number number, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		return df.get().format(number, toAppendTo, fieldPosition);
	}

}
