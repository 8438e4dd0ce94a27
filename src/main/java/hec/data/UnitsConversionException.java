package hec.data;

/**
 * Conversion failure that builds its message from the from and to units, with optional systems,
 * unless a message was passed in.
 */
public class UnitsConversionException extends DataSetException
{
	private static final long serialVersionUID = 1298903841566174669L;
	/**
	 * Contructs an instance from two passed-in Units objects.
	 * @param from the Units object to be converted from. 
	 * @param to the Units to be converted to. 
	 */
	public UnitsConversionException(Units from, Units to)
	{
		// from and to must not be null; they are converted to strings right away.
		_fromUnit = from.toString();
		_toUnit = to.toString();
		_usePassedInMessage = false;
	}
	/**
	 * Contructs an instance from two passed-in units Strings.
	 * @param fromUnit the String version of the units to be converted from.
	 * @param toUnit the String version of the units to be converted to.
	 */
	public UnitsConversionException(String fromUnit, String toUnit)
	{
		_fromUnit = fromUnit;
		_toUnit = toUnit;
		_usePassedInMessage = false;
	}	
	/**
	 * Contructs an instance from the systems and units to be converted from and to.
	 * @param fromSys the String system of the units to be converted from.
	 * @param fromUnit the String unit of the units to be converted from.
	 * @param toSys the String system of the units to be converted to.
	 * @param toUnit the String unit of the units to be converted to.
	 */
	public UnitsConversionException(String fromSys, String fromUnit, String toSys, String toUnit)
	{
		_fromSys = fromSys;
		_fromUnit = fromUnit;
		_toSys = toSys;
		_toUnit = toUnit;
		_usePassedInMessage = false;
	}
	/**
	 * Contructs an instance with a passed-in message
	 * @param message the String message to use for this Exception
	 */
	public UnitsConversionException(String message)
	{
		super(message);
		_usePassedInMessage = true;
	}
	
	
	/**
	 * Returns the message for this Exception.
	 */
	@Override
	public String getMessage()
	{
		if(_usePassedInMessage)
			return super.getMessage();
		
		// Systems appear only when set, e.g. "SI.m cannot be converted to Unit: EN.ft".
		StringBuffer sb = new StringBuffer();
		sb.append("Unit conversion is invalid. Unit: ");
		if(_fromSys != null)
		{
			sb.append(_fromSys);
			sb.append(".");
		}
		sb.append(_fromUnit.toString());
		sb.append(" cannot be converted to Unit: ");
		if(_toSys != null)
		{
			sb.append(_toSys);
			sb.append(".");
		}
		sb.append(_toUnit.toString());
		return sb.toString();
		
	}
	
	private String _fromSys;
	private String _fromUnit;
	private String _toSys;
	private String _toUnit;
	private final boolean _usePassedInMessage;
}
