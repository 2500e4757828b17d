package mlib;

/**
 * A serializable holder of a string that keeps its text enciphered, so the text is not plain
 * in serialized form. {@link #toString()} gives the plain text back.
 */
public class MEncStr implements java.io.Serializable {
	private static final long serialVersionUID = -2290573648126374916L;
	/**
	 * All instances share this one key.
	 */
	private static final MEncrypter ENC = new MEncrypter(7305182946312597L);

	/** The enciphered text; null when the holder was given null. */
	private String iText;

	/** Holds the empty string. */
	public MEncStr() {
		this("");
	}

	public MEncStr(String text) {
		iText = text == null ? null : ENC.cipher(text);
	}

	/** Returns the plain text (null if built from null). */
	@Override
	public String toString() {
		// Applying the cipher a second time gives the plain text back.
		return iText == null ? null : ENC.cipher(iText);
	}

	/** True if obj is an MEncStr with the same text. */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MEncStr))
			return false;
		// Compares enciphered texts. With one key and a per-position mapping that is one-to-one,
		// they are equal exactly when the plain texts are.
		String other = ((MEncStr) obj).iText;
		return iText == null ? other == null : iText.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes the plain text, which agrees with equals for the same reason.
		String text = toString();
		return text == null ? 0 : text.hashCode();
	}
}
