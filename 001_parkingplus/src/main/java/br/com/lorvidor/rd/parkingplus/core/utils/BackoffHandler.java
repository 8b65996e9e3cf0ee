/*
 * Tracks a delay in milliseconds that moves geometrically between minMs and maxMs. increase
 * multiplies by the factor and caps at maxMs; decrease divides and floors at minMs. With min 1000,
 * max 8000 and factor 2, the steps are 1000, 2000, 4000, 8000, 8000.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.util.Date;

public class BackoffHandler {

	private final long maxMs;
	private final long minMs;
	private final double factor;
	private long current;

	public BackoffHandler(long maxMs, long minMs, double factor) {
		this.maxMs = maxMs;
		this.minMs = minMs;
		// A factor below 1 is inverted, so 0.5 becomes 2, and the start flips to maxMs; isReset
		// then compares against maxMs.
		this.factor = factor >= 1.0 ? factor : (1.0 / factor);
		this.current = factor >= 1.0 ? minMs : maxMs;
	}

	public long getCurrent() {
		return current;
	}

	public void increase() {
		this.current = (long) Math.min(current * factor, maxMs);
	}

	public void decrease() {
		this.current = (long) Math.max(current * (1.0 / factor), minMs);
	}

	public Date from(Date now) {
		return new Date(now.getTime() + getCurrent());
	}

	public void setMin() {
		this.current = minMs;
	}

	public void setMax() {
		this.current = maxMs;
	}

	public boolean isReset() {
		return factor >= 1.0 ? current == minMs : current == maxMs;
	}

}
