/*
 * Two nullable Integer bounds with plain accessors; the fields are package-private, so code in
 * this package may also set them directly.
 */
package de.evvenix.qds.view;

/**
 * The allowed digit count of a number part: min and max, or min alone for an exact count. Either
 * one may be null when it has not been set.
 */
public class Decimal {

	Integer min;

	Integer max;

	public Integer getMin() {
		return min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public void setMax(Integer max) {
		this.max = max;
	}
}
