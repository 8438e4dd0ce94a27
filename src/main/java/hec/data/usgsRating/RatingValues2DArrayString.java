/*
 * Renders a two-dimensional array of rating values as indented text, one row per element, and
 * writes a repeated row as a back-reference to its first occurrence. A CRC32 hash and hex ID are
 * then derived from that text.
 */
package hec.data.usgsRating;

import java.util.zip.CRC32;

public class RatingValues2DArrayString
{
	protected String	str		= null;
	protected int		hashCode = 0;
	protected String	hexID	= null;

	public RatingValues2DArrayString(RatingValues[][] rva, String label, String indent, int level)
	{
		String str = "";
		
		for (int i = 0; i < level; i++)
			str += indent;
		
		RatingValuesArrayString[] rvas = new RatingValuesArrayString[rva.length];
		this.str = str + label + " = RatingValues 2-dimensional Array of " + rva.length + " item(s)\n";
		for (int i = 0; i < rva.length; i++)
		{
			// Each row is rendered one level deeper without a label, so its header starts with
			// "RatingValues Array". The later indexOf("Rating") finds that spot to insert "Element
			// n = ".
			rvas[i] = new RatingValuesArrayString(rva[i], null, indent, level + 1);
			
			String duplicateIndexes = "";
			for (int ii = 0; ii < i; ii++)
			{
				if (rvas[i].equals(rvas[ii]))
				{
					duplicateIndexes += (ii + 1);
					// Nulling a duplicate keeps later rows from matching it. Because equals(null)
					// returns false, later duplicates match the earliest copy instead.
					rvas[i] = null;
					break;
				}
			}
			
			if (duplicateIndexes.length() > 0)
			{
				this.str += str + indent + "Element " + (i + 1) + " = Element " + duplicateIndexes + "\n";
			}
			else
			{
				String tmp = rvas[i].getString();
				int index = tmp.indexOf("Rating");
				this.str += tmp.substring(0, index) + "Element " + (i + 1) + " = " + tmp.substring(index);
			}
		}
		
		CRC32 chksum = new CRC32();
		chksum.reset();
		chksum.update(this.str.getBytes());
		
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

	public boolean equals(RatingValues2DArrayString obj)
	{
		boolean isEqual = true;

		if (obj == null)
			isEqual = false;

		else if (obj instanceof RatingValues2DArrayString == false)
			isEqual = false;

		else if (str.equals(obj.getString()) == false)
			isEqual = false;

		return isEqual;
	}
}
