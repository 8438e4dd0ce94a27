package hec.data.usgsRating;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Wraps a StreamRating so that shifts inserted or removed through it are
 * announced to its StreamRatingListeners.
 */
public class StreamRatingProxy
{
	EventListenerList _listenerList = new EventListenerList();
	protected StreamRating _rating;

	public StreamRatingProxy(StreamRating rating)
	{
		_rating = rating;
	}

	public StreamRating getRating()
	{
		return _rating;
	}

	public void insertShift(SimpleRating shift)
		throws RatingException
	{
		// The shift goes into the rating before listeners hear of it, so they see it when
		// notified. If insertShift throws, no event is fired.
		_rating.insertShift(shift);
		fireShiftAdded();
	}

	public void removeShift(int index)
	{
		// Listeners are told only after the shift has been removed.
		_rating.removeShift(index);
		fireShiftDeleted();
	}

	public void fireShiftAdded()
	{
		// Guaranteed to return a non-null array
		EventListener[] listeners = _listenerList.getListeners(
				StreamRatingListener.class);
		// getListeners hands back a fresh array, so a listener that unregisters during
		// notification does not disturb this loop.
		for (int ii=0; ii < listeners.length; ii++)
		{
			((StreamRatingListener)listeners[ii]).shiftAdded(this);
		}
	}

	public void fireShiftDeleted()
	{
		EventListener[] listeners = _listenerList.getListeners(
				StreamRatingListener.class);
		for (int ii=0; ii < listeners.length; ii++)
		{
			((StreamRatingListener)listeners[ii]).shiftDeleted(this);
		}
	}

	// This methods allows classes to register for
	// shift change events.
	public void addStreamRatingListener(
			StreamRatingListener listener)
	{
		_listenerList.add(StreamRatingListener.class,listener);
	}

	// This methods allows classes to un-register for
	// shift change events.
	public void removeStreamRatingListener(
			StreamRatingListener listener)
	{
		_listenerList.remove(StreamRatingListener.class, listener);
	}
}
