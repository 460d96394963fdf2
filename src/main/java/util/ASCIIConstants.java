package util;

/**
 * Accented characters, written as escapes so the sources stay ASCII.
 */
public final class ASCIIConstants {

	public static final String acute = "\u00e1";

	public static final String atilde = "\u00e3";

	public static final String ccedil = "\u00e7";

	private ASCIIConstants() {
	}
}
