package math;

/**
 * A data value that filters (outlier rejection, fitting) can read, weight and adjust.
 * The value is Y unless the object filters by X.
 */
public interface Filterable
{
	/** @return the residual left by the last fit. */
	double residual();

	/**
	 * Set by a fit; residual() returns it until the next fit.
	 */
	void setResidual(double residual);

	void setWeight(double weight);

	/** @return true if the object holds a usable value. */
	boolean hasValue();

	/** @return true if value() is X rather than Y. */
	boolean isFilterByX();

	/** @return the value filters work on. */
	double value();

	/**
	 * Writes back the adjusted value, X or Y as isFilterByX() says.
	 */
	void setValue(double value);
}
