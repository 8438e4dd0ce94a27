/*
 * Callback interface that SimpleRatingProxy.fireDataChanged calls after each save.
 */
package hec.data.usgsRating;

import java.util.EventListener;

public interface SimpleRatingListener extends EventListener
{
	public void dataChanged(SimpleRatingProxy e);
}
