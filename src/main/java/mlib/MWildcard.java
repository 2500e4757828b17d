package mlib;

import java.util.ArrayList;

/**
 * A wildcard pattern: '*' stands for any run of characters (also none), and '|' separates
 * alternatives, as in "*.jpg|*.tif". Each alternative must match the whole text; matching
 * ignores case, and spaces around an alternative are ignored.
 */
public class MWildcard {
	private String iPattern = "";
	private ArrayList<String> iAlternatives = new ArrayList<String>();

	/** An empty pattern, which has no alternatives and so matches nothing. */
	public MWildcard() {
	}

	public MWildcard(String pattern) {
		iPattern = pattern;
		// Limit -1 keeps empty alternatives, which are then dropped: "a||b" gives a and b.
		for (String alt : pattern.split("\\|", -1)) {
			alt = alt.trim();
			if (alt.length() > 0)
				iAlternatives.add(alt.toLowerCase());
		}
	}

	public MWildcard(MString pattern) {
		this(pattern.toString());
	}

	/** True if at least one alternative matches the text. */
	public boolean matchesAny(String text) {
		String lower = text.toLowerCase();
		for (String alt : iAlternatives) {
			if (matches(alt, lower))
				return true;
		}
		return false;
	}

	/** True if there is at least one alternative and every alternative matches the text. */
	public boolean matchesAll(String text) {
		String lower = text.toLowerCase();
		for (String alt : iAlternatives) {
			if (!matches(alt, lower))
				return false;
		}
		// With no alternatives the loop alone would return true. This makes the result false.
		return iAlternatives.size() > 0;
	}

	/** Returns the pattern as it was given. */
	@Override
	public String toString() {
		return iPattern;
	}

	/** Matches one alternative against the whole text; '*' matches any run of characters. */
	private static boolean matches(String pattern, String text) {
		int p = 0, t = 0;
		int star = -1, mark = 0;
		while (t < text.length()) {
			if (p < pattern.length() && pattern.charAt(p) != '*'
					&& pattern.charAt(p) == text.charAt(t)) {
				p++;
				t++;
			} else if (p < pattern.length() && pattern.charAt(p) == '*') {
				// Remembers the star and where its match began, and first tries it matching
				// nothing.
				star = p++;
				mark = t;
			} else if (star >= 0) {
				// A mismatch after a star lets the star take one more character, then retries the
				// rest.
				p = star + 1;
				t = ++mark;
			} else {
				return false;
			}
		}
		// Trailing stars can match the empty rest of the text.
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
