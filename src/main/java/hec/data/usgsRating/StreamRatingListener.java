/*
 * Callback interface receiving a StreamRatingProxy when a shift is added or deleted.
 */
package hec.data.usgsRating;

import java.util.EventListener;

public interface StreamRatingListener extends EventListener
{
	public void shiftAdded(StreamRatingProxy e);
	public void shiftDeleted(StreamRatingProxy e);	
}
