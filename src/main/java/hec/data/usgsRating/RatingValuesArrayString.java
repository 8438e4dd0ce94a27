/*
 * Renders a one-dimensional array of rating values as indented text and derives a CRC32-based hash
 * and hex ID from it. An element equal to an earlier one is written as a back-reference, such as "
 * Element 3 = Element 1".
 */
package hec.data.usgsRating;

import java.util.zip.CRC32;

public class RatingValuesArrayString
{
	protected String	str		= null;
	protected int		hashCode = 0;
	protected String	hexID	= null;

	public RatingValuesArrayString(RatingValues[] rv, String label, String indent, int level)
	{
		String str = "";
		
		for (int i = 0; i < level; i++)
			str += indent;
				
		if (label != null)
		{
			this.str = str + label + " = RatingValues Array of " + rv.length + " item(s)\n";
		}
		else
		{
			this.str = str + "RatingValues Array of " + rv.length + " item(s)\n";
		}
		
		for (int i = 0; i < rv.length; i++)
		{			
			String duplicateIndexes = "";
			for (int ii = 0; ii < i; ii++)
			{
				// Objects.equals lets null elements match each other without throwing.
				if (java.util.Objects.equals(rv[i], rv[ii]))
				{
					duplicateIndexes += (ii + 1);
					break;
				}
			}
			
			if (duplicateIndexes.length() > 0)
			{
				this.str += str + indent + " Element " + (i + 1) + " = Element " + duplicateIndexes + "\n";
			}
			else
			{
				// String.valueOf prints "null" for a null element. A multi-line rendering keeps
				// its first line on the Element line and indents the remaining lines by the prefix
				// plus one indent.
				String[] strings = String.valueOf(rv[i]).split("\n");
				this.str += str + indent + " Element " + (i + 1) + " = " + strings[0] + "\n";
				for (int j = 1; j < strings.length; j++)
					this.str += str + indent + strings[j] + "\n";
			}
		}
		
		CRC32 chksum = new CRC32();
		chksum.reset();
		chksum.update(this.str.getBytes());
		
		// hashCode is the 32-bit checksum reinterpreted as a signed int, while hexID holds it
		// unsigned in lowercase hex. Both depend on the platform default charset used by getBytes.
		hashCode = (int)chksum.getValue();
		hexID = Long.toHexString(chksum.getValue());
	}

	public String getString()
	{
		return str;
	}

	public int getHashCode()
	{
		return hashCode;
	}

	public String getHexID()
	{
		return hexID;
	}

	public boolean equals(RatingValuesArrayString obj)
	{
		boolean isEqual = true;

		if (obj == null)
			isEqual = false;

		else if (obj instanceof RatingValuesArrayString == false)
			isEqual = false;

		else if (str.equals(obj.getString()) == false)
			isEqual = false;

		return isEqual;
	}
}
