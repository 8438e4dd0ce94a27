// Stand-in replacement for the outside record-file library, written from its callers
// (hec.data.tx.DSSTimeSeries, hec.data.TsTranslator).
package hec.heclib.dss;

import java.util.Locale;

/**
 * A record pathname "/A/B/C/D/E/F/": A group, B location, C parameter, D block date, E interval, F version.
 * Missing parts are empty.
 */
public class DSSPathname {
	static final int A = 0, B = 1, C = 2, D = 3, E = 4, F = 5;

	private final String[] parts = {"", "", "", "", "", ""};

	/**
	 * @param pathname a pathname "/A/B/C/D/E/F/".
	 */
	public DSSPathname(String pathname) {
		setPathname(pathname);
	}

	/** Splits the pathname into its six parts. */
	void setPathname(String pathname) {
		String path = pathname.startsWith("/") ? pathname.substring(1) : pathname;
		String[] split = path.split("/", -1);
		for (int i = 0; i < parts.length; i++) {
			parts[i] = i < split.length ? split[i] : "";
		}
	}

	void setPart(int index, String part) {
		parts[index] = part;
	}

	public String bPart() {
		return parts[B];
	}

	public String cPart() {
		return parts[C];
	}

	public String ePart() {
		return parts[E];
	}

	public String fPart() {
		return parts[F];
	}

	/**
	 * @return the pathname "/A/B/C/D/E/F/".
	 */
	public String pathname() {
		return "/" + String.join("/", parts) + "/";
	}

	/**
	 * @return the key of the record in the record file: the pathname upper-cased with the D part left out, so
	 * that a whole series is one record.
	 */
	String recordKey() {
		String[] keyParts = parts.clone();
		keyParts[D] = "";
		return ("/" + String.join("/", keyParts) + "/").toUpperCase(Locale.ROOT);
	}
}
