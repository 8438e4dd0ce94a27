/*
 * Records where a time falls between two rating offset times, along with the surrounding rating
 * period starts and offset indexes, for interpolating between ratings by time. The constructor
 * copies each calendar it receives and computes the linear fraction once. The getters then hand
 * out those stored copies, and isCreatedFrom lets a caller check by identity whether the record
 * was built for a given source object.
 */
package hec.data.usgsRating;

import java.util.GregorianCalendar;

public class RatingPeriodInterpolationInfo
{
	protected GregorianCalendar	indxTime		= null;
	protected GregorianCalendar	indxPeriodStart	= null;
	protected GregorianCalendar	prevPeriodStart	= null;
	protected GregorianCalendar	nextPeriodStart	= null;

	protected GregorianCalendar	prevOffsetTime	= null;
	protected GregorianCalendar	nextOffsetTime	= null;

	protected int				prevOffsetIndex	= -1;
	protected int				nextOffsetIndex	= -1;

	protected double			fraction		= -1.0;

	/**
	 * Compared by reference in isCreatedFrom and not read anywhere else.
	 */
	protected Object			baseObject;

	public RatingPeriodInterpolationInfo(GregorianCalendar indxTime,
										 GregorianCalendar indxPeriodStart,
										 GregorianCalendar prevPeriodStart,
										 GregorianCalendar nextPeriodStart,
										 GregorianCalendar prevOffsetTime,
										 GregorianCalendar nextOffsetTime,
										 int prevOffsetIndex,
										 int nextOffsetIndex,
										 Object baseObject)
	{
		// Cloning means later changes to the caller's calendars don't alter the stored times.
		// Every calendar argument must be non-null.
		this.indxTime = (GregorianCalendar)indxTime.clone();
		
		this.indxPeriodStart = (GregorianCalendar)indxPeriodStart.clone();
		
		this.prevPeriodStart = (GregorianCalendar)prevPeriodStart.clone();
		
		this.nextPeriodStart = (GregorianCalendar)nextPeriodStart.clone();
		
		this.prevOffsetTime = (GregorianCalendar)prevOffsetTime.clone();
		this.nextOffsetTime = (GregorianCalendar)nextOffsetTime.clone();
		
		this.prevOffsetIndex = prevOffsetIndex;
		this.nextOffsetIndex = nextOffsetIndex;

		this.baseObject = baseObject;

		// The fraction is (index - previous offset) / (next offset - previous offset) in
		// milliseconds; for example, offsets at 00:00 and 24:00 with an index time of 06:00 give
		// 0.25. Values outside 0..1 mean the index lies outside the offsets, and equal offset
		// times give an infinite or NaN result rather than an exception.
		long t0 = prevOffsetTime.getTimeInMillis();
		this.fraction = (double)(indxTime.getTimeInMillis() - t0) / (nextOffsetTime.getTimeInMillis() - t0);
	}

	/**
	 * Returns the stored instance, not a copy, so a caller that modifies it changes this record.
	 */
	public GregorianCalendar getIndexTime()
	{
		return indxTime;
	}

	public GregorianCalendar getIndexPeriodStart()
	{
		return indxPeriodStart;
	}

	public GregorianCalendar getPreviousPeriodStart()
	{
		return prevPeriodStart;
	}

	public GregorianCalendar getNextPeriodStart()
	{
		return nextPeriodStart;
	}

	public GregorianCalendar getPreviousOffsetTime()
	{
		return prevOffsetTime;
	}

	public GregorianCalendar getNextOffsetTime()
	{
		return nextOffsetTime;
	}

	public int getPreviousOffsetIndex()
	{
		return prevOffsetIndex;
	}

	public int getNextOffsetIndex()
	{
		return nextOffsetIndex;
	}

	public double getInterpolationFraction()
	{
		return fraction;
	}

	public boolean isCreatedFrom(Object baseObject)
	{
		return baseObject == this.baseObject;
	}

	public String toString()
	{
		String str = "RatingPeriodInterpolationInfo\n";
		
		str += "\tIndex Time      : " + RatingPeriod.getDateTimeStringFromCalendar(indxTime) + "\n";
		
		str += "\tIndex Period    : " + RatingPeriod.getDateTimeStringFromCalendar(indxPeriodStart) + "\n";
		
		str += "\tPrevious Period : " + RatingPeriod.getDateTimeStringFromCalendar(prevPeriodStart) + "\n";
		
		str += "\tNext Period     : " + RatingPeriod.getDateTimeStringFromCalendar(nextPeriodStart) + "\n";
		
		str += "\tPrevious Offset : " + RatingPeriod.getDateTimeStringFromCalendar(prevOffsetTime) + "\n";
		
		str += "\tNext Offset     : " + RatingPeriod.getDateTimeStringFromCalendar(nextOffsetTime) + "\n";
		
		str += "\tPrevious Index  : " + prevOffsetIndex + "\n";
		str += "\tNext Index      : " + nextOffsetIndex + "\n";
		str += "\tFraction        : " + fraction + "\n";

		return str;
	}
}
