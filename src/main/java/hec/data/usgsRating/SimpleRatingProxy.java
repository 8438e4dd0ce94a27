/*
 * Wraps a SimpleRating so its measured and rated value pairs can be edited as a table and
 * listeners told when edits are saved. getPairedDataContainer builds a cached PairedDataContainer
 * from the rating, with measured values as x and rated values as the single y curve. The insert,
 * add, remove, clear and index setters work on that cache. save prunes undefined pairs, writes the
 * arrays back into the rating's RatingValues and then notifies every registered
 * SimpleRatingListener. setConstantValue writes straight to the rating and drops the cache.
 */
package hec.data.usgsRating;

import hec.io.PairedDataContainer;
import hec.lang.Const;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public class SimpleRatingProxy
{
	/**
	 * Holds the SimpleRatingListener registrations that fireDataChanged reads back by class.
	 */
	EventListenerList _listenerList = new EventListenerList();
	/**
	 * May be null, as isValid reports; getPairedDataContainer, hashCode, isConstant and
	 * getConstantValue check for that.
	 */
	protected SimpleRating _rating;
	/**
	 * Lazily built edit cache; it is null until getPairedDataContainer first runs and again after
	 * setConstantValue.
	 */
	protected PairedDataContainer _pdc;
	
	public SimpleRatingProxy(SimpleRating rating)
	{
		_rating = rating;
	}
	
	public String toString()
	{
		return _rating.toString();
	}
	
	public boolean isValid()
	{
		return _rating != null;
	}
	
	public SimpleRating getRating()
	{
		return _rating;
	}
	
	public int getSerialNumber()
	{
		return _rating.getSerialNumber();
	}
	
	public void setSerialNumber(int i)
	{
		_rating.setSerialNumber(i);
	}
	
	public long getEffectiveTimeLong()
	{
		return _rating.getEffectiveTimeLong();		
	}
	
	public void setEffectiveTime(long date)
	{
		_rating.setEffectiveTime(date);
	}

	/**
	 * getter for the activation date.
	 * @return long 
	 */
	public long getActivatedTimeLong()
	{
		return _rating.getActivatedTimeLong();
	}

	/**
	 * getter for the activation date.
	 * @return String 
	 */
	public String getActivatedTimeString()
	{
		return _rating.getActivatedTimeString();
	}
	
	public void setActivatedTime(long date)
	{
		_rating.setActivatedTime(date);
	}

	/**
	 * Another proxy is compared through its rating, and any other object falls back to Object
	 * identity.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof SimpleRatingProxy)
			return equals((SimpleRatingProxy)obj);
		return super.equals(obj);
	}
	
	/**
	 * Delegates to the other proxy's rating equals, matching hashCode, which also uses the rating.
	 */
	public boolean equals(SimpleRatingProxy proxy)
	{
		return proxy._rating.equals(_rating);
	}
	
	public int hashCode()
	{
		return _rating == null ? 0 : _rating.hashCode();
	}
	
	
	public void setComment(String s)
	{
		_rating.setComment(s);
	}
	public String getComment()
	{
		return _rating.getComment();
	}
	
	/**
	 * Counts pairs from the cached x array rather than numberOrdinates, giving 0 when the rating
	 * had no measured values array.
	 */
	public int getValueCount()
	{
		PairedDataContainer pdc = getPairedDataContainer();
		if (pdc.xOrdinates == null)
			return 0;
		return pdc.xOrdinates.length;
	}
	
	public String getRatedParameterName()
	{
		return _rating.getRatedParameterName();
	}
	public String getMeasured1ParameterName()
	{
	    return _rating.getMeasured1ParameterName();
	}
	/**
	 * The container is built once and cached until setConstantValue drops it. Its xOrdinates and
	 * yOrdinates[0] initially share the rating's value arrays, and later edits go through this
	 * cache until save writes them back.
	 */
	public PairedDataContainer getPairedDataContainer()
	{
		if (_rating == null) return null;
		if (_pdc != null) return _pdc;
		_pdc = new PairedDataContainer();
		RatingValues rv = _rating.getMeasured();
		if (rv != null)
		{
			double[] vals = rv.getValues();
			_pdc.xOrdinates = vals;
			if (vals != null)
				_pdc.numberOrdinates = vals.length;
		}
		rv = _rating.getRated();
		if (rv != null)
		{
			// The placeholder empty row is replaced by the rated values; numberCurves becomes 1
			// even when no rated values exist.
			_pdc.yOrdinates = new double[1][0];
			_pdc.yOrdinates[0] = rv.getValues();
		}
		_pdc.numberCurves = 1;
		return _pdc;
	}

	/**
	 * Works on a copy, so the cached container keeps its undefined pairs. Walking backwards keeps
	 * lower indexes aligned while entries are removed: x = {1, U, 3} and y = {10, 20, U} lose
	 * index 2, then index 1, leaving x = {1}, y = {10}.
	 */
	private PairedDataContainer pruneUndefs(PairedDataContainer pdc)
	{
		PairedDataContainer prunedPdc = new PairedDataContainer();
		pdc.clone(prunedPdc);
		for(int ii = pdc.xOrdinates.length - 1; ii >= 0; ii--)
		{
			if (Const.isUndefined(pdc.xOrdinates[ii]) || Const.isUndefined(pdc.yOrdinates[0][ii]))
			{
				prunedPdc.xOrdinates = removeIndex(ii, prunedPdc.xOrdinates);
				prunedPdc.yOrdinates[0] = removeIndex(ii, prunedPdc.yOrdinates[0]);
			}
		}
		return prunedPdc;
	}

	/**
	 * A failure writing x is only printed, so y is still written, and listeners are notified even
	 * after a failure.
	 */
	public void save()
	{
		PairedDataContainer pdc = getPairedDataContainer();
		pdc = pruneUndefs(pdc);
		RatingValues rv;
		RatingValues mv = _rating.getMeasured();
		rv = _rating.getRated();
		try
		{
			mv.setValues(pdc.xOrdinates);
		}
		catch(RatingException e)
		{
			e.printStackTrace();
		}
		try
		{
			rv.setValues(pdc.yOrdinates[0]);
		}
		catch(RatingException e)
		{
			e.printStackTrace();
		}
		fireDataChanged();
	}
	
	
	
	/**
	 * Leaves one undefined placeholder pair; since save prunes it, saving straight after clearing
	 * passes empty arrays to setValues.
	 */
	public void clearValues()
	{
		PairedDataContainer pdc = getPairedDataContainer();
		pdc.xOrdinates = new double[] {Const.UNDEFINED_DOUBLE};
		pdc.yOrdinates = new double[1][0];
		pdc.yOrdinates[0] = new double[] {Const.UNDEFINED_DOUBLE};
		pdc.numberOrdinates = 1;
	}

	/**
	 * idx may run from 0 to the current length, where the length appends; note that rated comes
	 * before measured.
	 */
	public void insertValues(int idx, double rated, 
			double measured)
			{
				PairedDataContainer pdc = getPairedDataContainer();
				pdc.yOrdinates[0] = insertValue(idx, rated, pdc.yOrdinates[0]);
				pdc.xOrdinates = insertValue(idx, measured, pdc.xOrdinates);
				// numberOrdinates is kept in step with the array lengths by insertValues,
				// addValues, removeValues and clearValues.
				pdc.numberOrdinates++;
			}

	/**
	 * Keeps elements before index, shifts the rest right by one and puts val in the gap: {1,2,3},
	 * index 1, val 9 gives {1,9,2,3}.
	 */
	private double[] insertValue(int index, double val, double[] orig)
	{
		double[] temp = new double[orig.length + 1];
		if (index > 0) 
		{
			System.arraycopy(orig, 
				0, 
				temp,
				0, 
				index);
		}
		if (index < orig.length) 
		{
			int len = orig.length - index;
			System.arraycopy(orig, 
				index, 
				temp, 
				index + 1, 
				len);            
		}
		temp[index] = val;
		return temp;
	}
	public void setConstantValue(double val)
	{
		try
		{
			// The values become one pair with measured 0, so isConstant then reports true. Errors
			// are ignored. The cached container is dropped, so reads and save see the new pair.
			_rating.getMeasured().setValues(new double[] {0});
			_rating.getRated().setValues(new double[] {val});
			_pdc = null;
		}
		catch(RatingException e)
		{
		}
	}

	/**
	 * Appends one pair at the end of both arrays; rated comes before measured, as in insertValues.
	 */
	public void addValues(double rated, 
                          double measured)
    {
    PairedDataContainer pdc = getPairedDataContainer();
    pdc.yOrdinates[0] = addValue(rated, pdc.yOrdinates[0]);
    pdc.xOrdinates = addValue(measured, pdc.xOrdinates);
    pdc.numberOrdinates++;
    }
                      
	private double[] addValue(double val, 
		double[] orig) 
	{
		double[] temp = new double[orig.length + 1];
		System.arraycopy(orig, 
			0, 
			temp,
			0, 
			orig.length);
		temp[orig.length] = val;
		return temp;
	}

	/**
	 * An index outside the current pairs is ignored without error; otherwise the same position
	 * leaves both arrays.
	 */
	public void removeValues(int index) 
	{
		PairedDataContainer pdc = getPairedDataContainer();
		if (index < 0 || index >= pdc.xOrdinates.length) return;
		pdc.xOrdinates = removeIndex(index, pdc.xOrdinates);
		pdc.yOrdinates[0] = removeIndex(index, pdc.yOrdinates[0]);
		pdc.numberOrdinates--;
	}

	/**
	 * Copies around index, shifting later elements left by one: {1,9,2,3} with index 1 gives
	 * {1,2,3}. An empty orig cannot be shrunk.
	 */
	private double[] removeIndex(int index, double[] orig) 
	{        
		double[] temp = new double[orig.length - 1];
		if (index > 0) 
		{
			System.arraycopy(orig, 
				0, 
				temp,
				0, 
				index);
		}
		if (index < orig.length - 1) 
		{
			int len = orig.length - 1 - index;
			System.arraycopy(orig, 
				index + 1, 
				temp, 
				index, 
				len);            
		}
		return temp;
	}

	/**
	 * Index reads and writes go to the cache and throw outside 0 to length minus 1.
	 */
	public double getMeasuredValue(int idx)
	{
		PairedDataContainer pdc = getPairedDataContainer();
		return pdc.xOrdinates[idx];
	}

	public double getRatedValue(int idx)
	{
		PairedDataContainer pdc = getPairedDataContainer();
		return pdc.yOrdinates[0][idx];
	}

	public void setMeasuredValue(int idx, double val)
	{
		PairedDataContainer pdc = getPairedDataContainer();
		pdc.xOrdinates[idx] = val;
	}

	public void setRatedValue(int idx, double val)
	{
		PairedDataContainer pdc = getPairedDataContainer();
		pdc.yOrdinates[0][idx] = val;        
	}

	/**
	 * Reads the rating, not the cache, so unsaved table edits do not change the answer.
	 */
	public boolean isConstant()
	{
		if (_rating == null) return false;
		RatingValues rv = _rating.getMeasured();
		if (rv == null) return false;
		return rv.getValues().length == 1;
	}
	
	public boolean isVariable()
	{
		return !isConstant();
	}
	
	/**
	 * Reads the first rated value from the rating, not the cache; an empty array throws.
	 */
	public double getConstantValue()
	{
		if (_rating == null) return Const.UNDEFINED_DOUBLE;
		RatingValues rv = _rating.getRated();
		if (rv == null) return Const.UNDEFINED_DOUBLE;
		return rv.getValues()[0];
	}

	/**
	 * Each listener receives this proxy; save calls this after writing the values back.
	 */
	public void fireDataChanged() 
	{
		// Guaranteed to return a non-null array
		EventListener[] listeners = _listenerList.getListeners(
				SimpleRatingListener.class);
		for (int ii=0; ii < listeners.length; ii++)
		{
			((SimpleRatingListener)listeners[ii]).dataChanged(this);                 
		}   
	}

	// This methods allows classes to register for 
	// data change events.
	public void addSimpleRatingListener(
			SimpleRatingListener listener) 
	{
		// EventListenerList keeps duplicates, so a listener added twice is notified twice per
		// change.
		_listenerList.add(SimpleRatingListener.class,listener);
	}

	// This methods allows classes to un-register for 
	// data change events.
	public void removeSimpleRatingListener(
			SimpleRatingListener listener) 
	{
		_listenerList.remove(SimpleRatingListener.class, listener);
	}

}
