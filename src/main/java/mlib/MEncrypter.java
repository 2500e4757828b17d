package mlib;

/**
 * A simple reversible character cipher driven by a long key. Each character is xored with a
 * small mask that depends on the key and on the character's position, so applying
 * {@link #cipher(char, int)} twice with the same key and position gives the original character.
 * Only the low five bits change, which keeps printable ASCII printable.
 */
public class MEncrypter {
	private long iKey;

	public MEncrypter(long key) {
		iKey = key;
	}

	/** Ciphers (or deciphers) the character found at position pos of a text. */
	public char cipher(char c, int pos) {
		// Mixes the key with the position, so one character gets a different mask at each
		// position.
		long h = iKey ^ ((pos + 1) * 0x9E3779B97F4A7C15L);
		h ^= h >>> 29;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 32;
		// Only the low five bits of the mask are used (0 to 31). Xoring with the same mask twice
		// cancels.
		return (char) (c ^ (h & 0x1F));
	}

	/** Ciphers (or deciphers) a whole text. */
	public String cipher(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = cipher(chars[i], i);
		return new String(chars);
	}
}
