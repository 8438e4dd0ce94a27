package hec.data.usgsRating;

/**
 * Exception thrown by the rating classes; it keeps Throwable's toString, so callers that nest
 * messages strip the "hec.data.usgsRating.RatingException: " prefix themselves.
 */
public class RatingException extends Exception
{
	static final long serialVersionUID = 4406727310327402637L;

	public RatingException(String message)
	{
		super(message);
	}

	public RatingException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The argument order is (cause, message), the reverse of Exception's (message, cause).
	 */
	public RatingException(Throwable cause, String message)
	{
		super(message, cause);
	}
}
