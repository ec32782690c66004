package de.evvenix.qds.utility;

/**
 * String utility help you to work with string.
 *
 */
public class StringUtility {

    /**
     * substringBefore gets the substring before the first occurrence of a separator. 
     * The separator is not returned.
     *
     * <pre>
     * StringUtility.substringBefore("abcba", "b")  = "a"
     * StringUtility.substringBefore("abc", "a")    = ""
     * StringUtility.substringBefore("abc", "c")    = "ab"
     * StringUtility.substringBefore("abc", "d")    = "abc"
     * StringUtility.substringBefore("abc", "")     = ""
     * </pre>
     *
     * @param str  the String to get a substring from
     * @param separator  the String to search for
     * @return the substring before the first occurrence of the separator,
     *  the input String if not found
     */
	public static String substringBefore(String str, String separator) {
		// A null str or separator throws NullPointerException. An empty separator is found at
		// index 0, so the result is "".
		int index = str.indexOf(separator);
		// Searching "abcba" for "b" gives index 1, so the result is "a". Only the first occurrence
		// counts.
		return index >= 0 ? str.substring(0, index) : str;
	}
	
    /**
     * substringAfter gets the substring after the first occurrence of a separator. 
     * The separator is not returned.
     *
     * <pre>
     * StringUtility.substringAfter("abcba", "b")   = "a"
     * StringUtility.substringAfter("abc", "a")     = "bc"
     * StringUtility.substringAfter("abc", "c")     = ""
     * StringUtility.substringAfter("abc", "d")     = ""
     * StringUtility.substringAfter("abc", "")      = "abc"
     * </pre>
     *
     * @param str  the String to get a substring from
     * @param separator  the String to search for
     * @return the substring after the first occurrence of the separator,
     *  "" if not found
     */
	public static String substringAfter(String str, String separator) {
		// A null str or separator throws NullPointerException. An empty separator matches at 0, so
		// the whole string comes back.
		int index = str.indexOf(separator);
		// Skipping the separator's length leaves out the separator itself. For "abcba" and "b",
		// index 1 + 1 = 2 gives "cba". When the separator is missing the result is "", not str.
		return index >= 0 ? str.substring(index + separator.length()) : "";
	}
}
