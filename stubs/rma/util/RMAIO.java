// Stand-in replacement for the outside utility library (rma.util), written from its caller
// (hec.data.TsTranslator).
package rma.util;

/**
 * Text helpers.
 */
public class RMAIO {
	/**
	 * @return the integer in the text (spaces around it ignored), or Integer.MIN_VALUE when it does not parse.
	 */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * @return the text of "type=param" before the first delimiter, trimmed; the whole token when it has no
	 * delimiter.
	 */
	public static String getType(String token, String delimiter) {
		int index = token.indexOf(delimiter);
		return (index < 0 ? token : token.substring(0, index)).trim();
	}

	/**
	 * @return the text of "type=param" after the first delimiter, trimmed; null when the token has no
	 * delimiter.
	 */
	public static String getParam(String token, String delimiter) {
		int index = token.indexOf(delimiter);
		return index < 0 ? null : token.substring(index + delimiter.length()).trim();
	}
}
