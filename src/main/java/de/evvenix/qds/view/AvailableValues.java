package de.evvenix.qds.view;

/**
 * Holds an optional lower and upper bound. Either one may be null when it has not been set.
 */
public class AvailableValues {

	Integer lowerValue;

	Integer upperValue;
	
	/**
	 * @return the lowerValue
	 */
	public Integer getLowerValue() {
		return lowerValue;
	}

	/**
	 * @return the upperValue
	 */
	public Integer getUpperValue() {
		return upperValue;
	}

	
	/**
	 * @param lowerValue
	 *            the lowerValue to set
	 */
	public void setLowerValue(Integer lowerValue) {
		this.lowerValue = lowerValue;
	}

	/**
	 * @param upperValue
	 *            the upperValue to set
	 */
	public void setUpperValue(Integer upperValue) {
		this.upperValue = upperValue;
	}

}
