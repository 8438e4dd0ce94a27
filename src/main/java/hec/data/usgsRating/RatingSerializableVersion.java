package hec.data.usgsRating;

import java.io.Serializable;

/**
 * Common methods for serializable rating objects, for version control.
 *
 */
interface RatingSerializableVersion extends Serializable
{

	/**
	 * Validates that the version of this object is valid
	 * with respect to the current parameter values.
	 * @throws RatingException
	 */
	void validateVersion() throws RatingException;

	/**
	 * Returns the version string that validateVersion checks against the current parameter values.
	 */
	String getVersion();

	String toString(int level);

	String toXMLString() throws RatingException;
	String toXMLString(int level) throws RatingException;
	/**
	 * The level argument is passed through each overload; indent is repeated indentLevels times
	 * per nesting step.
	 */
	String toXMLString(int level, String indent, int indentLevels) throws RatingException;
}
