package welvara;

class Checksum {
//
//  Generate and check checksums
//

	private static char generate(char[] chars, int n) {
//
//  Generate a checksum from the first n chars
//
		int sum = 0;
		for (int i = 0; i < n; i++) sum += chars[i];
    	// Keeps the checksum in the printable range 32..121; for "?" (63) it is 63%90+32 = 95.
    	return (char)(sum%90+32);
	}

	public static String add(String s, int n) {
//
//  Add a checksum to the first n chars
//
		char[] res = new char[n+2];
		char[] chars = s.toCharArray();
		int sum = 0;
		for (int i = 0; i < n; i++) {
			res[i] = chars[i];
			sum += chars[i];
		}
	    // Same formula as generate(), so ok() accepts what add() produced.
	    res[n] = (char)(sum%90+32);		// the checksum
	    res[n+1] = (char)13;			// the carriage-return
    	return new String(res);
	}

	/**
	 * Needs at least n+1 chars, since the checksum sits at index n.
	 */
	public static boolean ok(char[] chars, int n) {
//
//  Check the n'th chars checksum
//
		return (chars[n]==generate(chars, n));
	}
}
