package mlib;

import java.util.LinkedList;

/**
 * A mutable string. Most editing methods change the string in place and return {@code this},
 * so calls can be chained. Index conventions follow {@link String}: positions start at 0 and an
 * end index is exclusive. Methods that look at a position outside the string throw
 * {@link IndexOutOfBoundsException}, as {@link String} does.
 */
public class MString implements java.io.Serializable, Cloneable, Comparable<MString> {
	private static final long serialVersionUID = 6417384213517398273L;

	private StringBuilder iStr;

	/** Creates an empty string. */
	public MString() {
		iStr = new StringBuilder();
	}

	/** Creates a string holding a copy of the text; null gives an empty string. */
	public MString(String text) {
		iStr = new StringBuilder(text == null ? "" : text);
	}

	/** Creates an empty string with room for capacity characters. */
	public MString(int capacity) {
		iStr = new StringBuilder(capacity);
	}

	/** Creates a string holding the characters. */
	public MString(char[] chars) {
		iStr = new StringBuilder();
		iStr.append(chars);
	}

	/** Creates a copy of another MString. */
	public MString(MString other) {
		// Copies the builder, so later edits to either string stay separate.
		iStr = new StringBuilder(other.iStr);
	}

	//-----
	// Queries
	//-----

	public int length() {
		return iStr.length();
	}

	public boolean isEmpty() {
		return iStr.length() == 0;
	}

	/** Returns the character at index; throws if the index is outside the string. */
	public char charAt(int index) {
		return iStr.charAt(index);
	}

	public char[] toCharArray() {
		return iStr.toString().toCharArray();
	}

	/** Returns the text as bytes in the platform's default charset. */
	public byte[] bytes() {
		return iStr.toString().getBytes();
	}

	public int indexOf(char c) {
		// Searches for a one-character string; -1 if c is absent.
		return iStr.indexOf(String.valueOf(c));
	}

	public int indexOf(String text) {
		return iStr.indexOf(text);
	}

	public int lastIndexOf(String text) {
		return iStr.lastIndexOf(text);
	}

	public boolean startsWith(char c) {
		return iStr.length() > 0 && iStr.charAt(0) == c;
	}

	public boolean startsWith(String text) {
		return iStr.toString().startsWith(text);
	}

	public boolean endsWith(char c) {
		return iStr.length() > 0 && iStr.charAt(iStr.length() - 1) == c;
	}

	public boolean endsWith(String text) {
		return iStr.toString().endsWith(text);
	}

	/**
	 * Returns a new MString with the characters from begin up to, not including, end. Throws if
	 * the range is not inside the string.
	 */
	public MString substring(int begin, int end) {
		return new MString(iStr.substring(begin, end));
	}

	/** Splits into the tokens between delimiter characters (any character of delims). The string
	 * itself is not changed.
	 * @param delims the delimiter characters
	 * @param keepEmpty true to also return the empty tokens between adjacent delimiters and at
	 *     either end; false to skip them
	 */
	public LinkedList<MString> tokenize(String delims, boolean keepEmpty) {
		LinkedList<MString> tokens = new LinkedList<MString>();
		MString token = new MString();
		for (int i = 0; i < iStr.length(); i++) {
			char c = iStr.charAt(i);
			if (delims.indexOf(c) >= 0) {
				// Example: "a,,b" with "," gives a, "", b when keepEmpty is true, and a, b when it
				// is false.
				if (keepEmpty || token.length() > 0)
					tokens.add(token);
				token = new MString();
			} else {
				token.iStr.append(c);
			}
		}
		// Adds the token after the last delimiter. An empty string with keepEmpty gives one empty
		// token.
		if (keepEmpty || token.length() > 0)
			tokens.add(token);
		return tokens;
	}

	//-----
	// Comparison
	//-----

	/** True if obj is an MString or a String with the same text. */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MString)
			return iStr.toString().equals(((MString) obj).iStr.toString());
		if (obj instanceof String)
			return iStr.toString().equals(obj);
		return false;
	}

	/** True if the text is the same as the string's. */
	public boolean equals(String text) {
		return iStr.toString().equals(text);
	}

	public boolean equalsIgnoreCase(String text) {
		return iStr.toString().equalsIgnoreCase(text);
	}

	public boolean equalsIgnoreCase(MString other) {
		return other != null && iStr.toString().equalsIgnoreCase(other.toString());
	}

	@Override
	public int hashCode() {
		// Same hash as the String of the text.
		return iStr.toString().hashCode();
	}

	/** Compares the texts as {@link String#compareTo} does. */
	@Override
	public int compareTo(MString other) {
		// Throws NullPointerException when other is null.
		return iStr.toString().compareTo(other.iStr.toString());
	}

	//-----
	// In-place edits; all return this
	//-----

	/** Replaces the whole text. */
	public MString assign(String text) {
		iStr.setLength(0);
		// As with StringBuilder.append, a null text becomes the four characters "null".
		iStr.append(text);
		return this;
	}

	public MString clear() {
		iStr.setLength(0);
		return this;
	}

	public MString concat(String text) {
		iStr.append(text);
		return this;
	}

	public MString concat(char c) {
		iStr.append(c);
		return this;
	}

	public MString concat(MString other) {
		iStr.append(other.iStr);
		return this;
	}

	/** Inserts the text so that it starts at index. */
	public MString insert(String text, int index) {
		iStr.insert(index, text);
		return this;
	}

	/** Inserts the character at index. */
	public MString insert(char c, int index) {
		iStr.insert(index, c);
		return this;
	}

	/** Pads on the left with c until the string is at least length characters long. */
	public MString addHead(char c, int length) {
		while (iStr.length() < length)
			iStr.insert(0, c);
		return this;
	}

	/** Cuts the string down to at most maxLength characters, keeping the start. */
	public MString compress(int maxLength) {
		if (iStr.length() > maxLength)
			iStr.setLength(Math.max(0, maxLength));
		return this;
	}

	/** Replaces every occurrence of oldText with newText. */
	public MString replace(String oldText, String newText) {
		// An empty oldText would match at every position; it leaves the string unchanged.
		if (oldText.length() > 0) {
			int index = iStr.indexOf(oldText);
			while (index >= 0) {
				iStr.replace(index, index + oldText.length(), newText);
				// The search resumes after the inserted text, so a newText that contains oldText
				// is not replaced again. Example: "a" with "a" -> "aa" gives "aa" and ends.
				index = iStr.indexOf(oldText, index + newText.length());
			}
		}
		return this;
	}

	/** Replaces every oldChar with newChar. */
	public MString replace(char oldChar, char newChar) {
		for (int i = 0; i < iStr.length(); i++) {
			if (iStr.charAt(i) == oldChar)
				iStr.setCharAt(i, newChar);
		}
		return this;
	}

	/** Replaces each run of two or more c with a single c. */
	public MString replaceRepetition(char c) {
		// Works from the end, so a deletion does not shift characters still to be checked.
		// Example: "a//b///c" with '/' gives "a/b/c".
		for (int i = iStr.length() - 1; i > 0; i--) {
			if (iStr.charAt(i) == c && iStr.charAt(i - 1) == c)
				iStr.deleteCharAt(i);
		}
		return this;
	}

	/**
	 * Removes occurrences of text, searching from index start, at most maxCount of them.
	 * @return the number removed
	 */
	public int remove(String text, int maxCount, int start) {
		int count = 0;
		if (text.length() > 0) {
			// A negative start is treated as 0.
			int index = iStr.indexOf(text, Math.max(0, start));
			while (index >= 0 && count < maxCount) {
				iStr.delete(index, index + text.length());
				count++;
				// Searches again at the same index, because the text after the removed occurrence
				// has moved there.
				index = iStr.indexOf(text, index);
			}
		}
		return count;
	}

	/**
	 * Removes occurrences of c, searching from index start, at most maxCount of them.
	 * @return the number removed
	 */
	public int remove(char c, int maxCount, int start) {
		return remove(String.valueOf(c), maxCount, start);
	}

	/** Removes all whitespace characters. */
	public MString removeWhitespace() {
		for (int i = iStr.length() - 1; i >= 0; i--) {
			if (Character.isWhitespace(iStr.charAt(i)))
				iStr.deleteCharAt(i);
		}
		return this;
	}

	/** Removes the whitespace just before each occurrence of c. */
	public MString removeWhitespaceBefore(char c) {
		// Stops at i > 0 because a c at position 0 has nothing before it.
		for (int i = iStr.length() - 1; i > 0; i--) {
			if (iStr.charAt(i) == c) {
				int j = i;
				while (j > 0 && Character.isWhitespace(iStr.charAt(j - 1)))
					j--;
				iStr.delete(j, i);
				// After the delete the c sits at j. Continuing from there skips the removed span.
				i = j;
			}
		}
		return this;
	}

	/** Removes the whitespace just after each occurrence of c. */
	public MString removeWhitespaceAfter(char c) {
		for (int i = 0; i < iStr.length(); i++) {
			if (iStr.charAt(i) == c) {
				int j = i + 1;
				while (j < iStr.length() && Character.isWhitespace(iStr.charAt(j)))
					j++;
				// Deletes only after i, so i stays on c and the loop moves past it.
				iStr.delete(i + 1, j);
			}
		}
		return this;
	}

	/** Removes leading and trailing whitespace. */
	public MString trimWhitespace() {
		// Trims the tail first. An all-blank string is emptied by that pass, and the head scan
		// then finds nothing.
		trimWhitespaceTail();
		int i = 0;
		while (i < iStr.length() && Character.isWhitespace(iStr.charAt(i)))
			i++;
		iStr.delete(0, i);
		return this;
	}

	/** Removes trailing whitespace. */
	public MString trimWhitespaceTail() {
		int len = iStr.length();
		while (len > 0 && Character.isWhitespace(iStr.charAt(len - 1)))
			len--;
		iStr.setLength(len);
		return this;
	}

	/** Removes every leading and trailing c. */
	public MString trim(char c) {
		trimTail(c);
		return trimHead(c);
	}

	/** Removes every leading c. */
	public MString trimHead(char c) {
		int i = 0;
		while (i < iStr.length() && iStr.charAt(i) == c)
			i++;
		iStr.delete(0, i);
		return this;
	}

	/** Removes every trailing c. */
	public MString trimTail(char c) {
		int len = iStr.length();
		while (len > 0 && iStr.charAt(len - 1) == c)
			len--;
		iStr.setLength(len);
		return this;
	}

	/** Makes the first character upper case. */
	public MString capFirstChar() {
		if (iStr.length() > 0)
			iStr.setCharAt(0, Character.toUpperCase(iStr.charAt(0)));
		return this;
	}

	public MString toLowerCase() {
		// Uses the default locale, as String.toLowerCase() does.
		String lower = iStr.toString().toLowerCase();
		iStr.setLength(0);
		iStr.append(lower);
		return this;
	}

	//-----
	// Hiding text
	//-----

	/** Shifts every character up by key; {@link #decode(int)} with the same key undoes it. */
	public MString encode(int key) {
		for (int i = 0; i < iStr.length(); i++)
			iStr.setCharAt(i, (char) (iStr.charAt(i) + key));
		return this;
	}

	/** Shifts every character down by key, undoing {@link #encode(int)}. */
	public MString decode(int key) {
		return encode(-key);
	}

	/** Applies the encrypter to the text; applying it twice with the same key restores the
	 * text. */
	public MString cipher(MEncrypter encrypter) {
		for (int i = 0; i < iStr.length(); i++)
			iStr.setCharAt(i, encrypter.cipher(iStr.charAt(i), i));
		return this;
	}

	//-----
	// Object
	//-----

	/** Returns an independent copy. */
	@Override
	public Object clone() {
		try {
			MString copy = (MString) super.clone();
			// A new builder, so the copy does not share its text with this string.
			copy.iStr = new StringBuilder(iStr);
			return copy;
		} catch (CloneNotSupportedException xcp) {
			// Cannot happen, since the class implements Cloneable.
			throw new InternalError(xcp);
		}
	}

	@Override
	public String toString() {
		return iStr.toString();
	}
}
