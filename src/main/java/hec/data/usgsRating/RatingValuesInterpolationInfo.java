/*
 * Describes where a value falls between two neighboring table values at prevIndex and prevIndex +
 * 1. It holds a linear fraction, plus a logarithmic one when requested, where below 0 means
 * underflow and above 1 means overflow. The shorter constructors all delegate to the
 * eight-argument one, passing a null offset and/or a false singleton flag. -Float.MAX_VALUE marks
 * a fraction that was never computed, and isUnderflow and isOverflow turn that marker into an
 * exception.
 */
package hec.data.usgsRating;

public class RatingValuesInterpolationInfo
{
	protected int		prevIndex;
	protected int		nextIndex;

	/**
	 * Left null only by the long-valued constructor, in which case both interpolation-value
	 * getters throw.
	 */
	protected Double	interpValue		= null;
	protected double	prevValue;
	protected double	nextValue;

	protected double	fraction		= -Float.MAX_VALUE;
	protected double	logFraction		= -Float.MAX_VALUE;

	protected Object	baseObject		= null;

	public RatingValuesInterpolationInfo(boolean usesLogInterpolation,
										 double value,
										 int prevIndex,
										 double prevValue,
										 double nextValue,
										 Object baseObject)
										 	throws RatingException
	{
		this(usesLogInterpolation, value, null, prevIndex, prevValue, nextValue, baseObject);
	}
	
	public RatingValuesInterpolationInfo(boolean usesLogInterpolation,	
										 double value,
										 int prevIndex,
										 double prevValue,
										 double nextValue,
										 boolean isSingleton,
										 Object baseObject)
			throws RatingException
	{
		this(usesLogInterpolation, value, null, prevIndex, prevValue, nextValue, isSingleton, baseObject);
	}
	
	public RatingValuesInterpolationInfo(boolean usesLogInterpolation,
										 double value,
										 Double interpOffset,
										 int prevIndex,
										 double prevValue,
										 double nextValue,
										 Object baseObject)
										 	throws RatingException
	{
		this(usesLogInterpolation, value, interpOffset, prevIndex, prevValue, nextValue, false, baseObject);
	}
	
	public RatingValuesInterpolationInfo(boolean usesLogInterpolation,	
										 double value,
										 Double interpOffset,
										 int prevIndex,
										 double prevValue,
										 double nextValue,
										 boolean isSingleton,
										 Object baseObject)
			throws RatingException
	{	
		this.prevIndex = prevIndex;
		this.nextIndex = prevIndex + 1;
		
		this.interpValue = new Double(value);

		this.prevValue = prevValue;
		this.nextValue = nextValue;

		this.baseObject = baseObject;
		
		// Equal neighbors would divide by zero, so they are accepted only for a single-value
		// table. There the value is placed at -1 when below, 2 when above or 0 when on it, so the
		// underflow and overflow checks still work.
		if (nextValue == prevValue)
		{
			if (isSingleton == false)
				throw new RatingException("Cannot divide by zero.");
			
			if (value < prevValue)
			{
				fraction = -1.0;
				logFraction = -1.0;
			}
			
			else if (value > nextValue)
			{
				fraction = 2.0;
				logFraction = 2.0;
			}
			
			else if (value == prevValue)
			{
				fraction = 0.0;
				logFraction = 0.0;
			}
			return;
		}

		// Example: value 15 between 10 and 20 gives 0.5.
		fraction = (value - prevValue) / (nextValue - prevValue);

		// The log fraction uses the logs of the neighbors, each shifted down by interpOffset when
		// one is given. For example, neighbors 10 and 100 with value 31.62 give about 0.5, against
		// a linear 0.24. If either shifted neighbor is not positive and finite, logFraction keeps
		// its undefined marker.
		if (usesLogInterpolation)
		{
			double logNext;
			double logPrev;
			
			if (interpOffset == null)
			{
				if ((prevValue <= 0.0 || Double.isNaN(prevValue) || Double.isInfinite(prevValue)) == false)
				{
					logPrev = Math.log(prevValue);
					
					if ((nextValue <= 0.0 || Double.isNaN(nextValue) || Double.isInfinite(nextValue)) == false)
					{
						logNext = Math.log(nextValue);
						logFraction = (Math.log(value) - logPrev) / (logNext - logPrev);
					}
				}
			}
			else
			{
				double offset = interpOffset.doubleValue();
				double offPrev = prevValue - offset;
				if ((offPrev <=0.0 || Double.isNaN(offPrev) || Double.isInfinite(offPrev)) == false)
				{
					logPrev = Math.log(offPrev);
					
					double offNext = nextValue - offset;
					if ((offNext <=0.0 || Double.isNaN(offNext) || Double.isInfinite(offNext)) == false)
					{
						logNext = Math.log(offNext);
						logFraction = (Math.log(value - offset) - logPrev) / (logNext - logPrev);
					}
				}
			}
		}
		
		else
		{
			// Without log interpolation the log fraction mirrors the linear one, so callers can
			// read either.
			logFraction = fraction;
		}
	}

	/**
	 * Takes the fraction as given and both indexes explicitly. It leaves interpValue null and
	 * logFraction at its undefined marker.
	 */
	public RatingValuesInterpolationInfo(int prevIndex, int nextIndex, long prevValue, long nextValue, double fraction, Object baseObject)
	{
		this.prevIndex = prevIndex;
		this.nextIndex = nextIndex;

		this.prevValue = prevValue;
		this.nextValue = nextValue;

		this.fraction = fraction;

		this.baseObject = baseObject;
	}

	public int getPrevIndex()
	{
		return prevIndex;
	}

	public int getNextIndex()
	{
		return nextIndex;
	}

	public double getInterpValue() throws RatingException
	{
		return getInterpValueObject().doubleValue();
	}
	
	public Double getInterpValueObject() throws RatingException
	{
		if (interpValue == null)
			throw new RatingException("Interpolation value has not been set.");

		return interpValue;
	}

	public double getPrevValue()
	{
		return prevValue;
	}

	public double getNextValue()
	{
		return nextValue;
	}

	public Object getBaseObject()
	{
		return baseObject;
	}

	public double getInterpolationFraction()
	{
		return fraction;
	}

	public double getLogInterpolationFraction()
	{
		return logFraction;
	}

	/**
	 * Only the linear fraction is checked; the undefined marker means no fraction was ever set.
	 */
	public boolean isUnderflow() throws RatingException
	{
		if (fraction != -Float.MAX_VALUE)
			return fraction < 0.0;

		else
			throw new RatingException("logFraction and linFraction are both undefined.");
	}

	public boolean isOverflow() throws RatingException
	{
		if (fraction != -Float.MAX_VALUE)
			return fraction > 1.0;

		else
			throw new RatingException("logFraction and linFraction are both undefined.");
	}

	/**
	 * Identity comparison, true only for the exact object passed at construction.
	 */
	public boolean isCreatedFrom(Object baseObject)
	{
		return baseObject == this.baseObject;
	}

	/**
	 * Needs a non-null base object, since its hash code is printed.
	 */
	public String toString()
	{
		String str = "RatingValuesInterpolationInfo\n";

		str += "\tBase Object                = " + baseObject.hashCode() + "\n";

		str += "\tPrevious Index             = " + prevIndex + "\n";

		str += "\tPrevious Value             = " + prevValue + "\n";

		str += "\tNext Index                 = " + nextIndex + "\n";

		str += "\tNext Value                 = " + nextValue + "\n";

		str += "\tLinear Fraction            = " + fraction + "\n";

		str += "\tLogarithmic Fraction       = " + logFraction + "\n";

		return str;
	}
}
