/*
 * Exercises MString's edits, which change the object in place and return it so calls chain. It
 * also checks that encode/decode and cipher reverse themselves, that MEncStr round-trips and
 * compares equal, and that MWildcard handles '|'-separated alternatives.
 */
package mlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MStringTest {
	@Test
	public void editsWorkInPlaceAndReturnThis() {
		MString str = new MString("  a  b  ");
		assertSame(str, str.trimWhitespace());
		assertEquals("a  b", str.toString());
		str.replaceRepetition(' ').replace("b", "$title$").replace("$title$", "Trip");
		assertTrue(str.equals("a Trip"));
		// The two results sum to 2 as 'p' and then "Tri" come out of "a Trip", leaving "a ".
		assertEquals(2, str.remove('p', 5, 0) + str.remove("Tri", 1, 0));
		assertEquals("a ", str.toString());
		// The clone is independent: appending to it leaves str as "a ".
		MString copy = (MString) str.clone();
		copy.concat("x");
		assertEquals("a ", str.toString());
		// With true, the empty field between the two commas counts, so "a,,b" gives three tokens.
		assertEquals(3, new MString("a,,b").tokenize(",", true).size());
	}

	@Test
	public void encodeAndCipherRoundTrip() {
		String text = "/home/user/Photos/";
		MString encoded = new MString(text).encode(9);
		assertNotEquals(text, encoded.toString());
		assertEquals(text, encoded.decode(9).toString());

		MString ciphered = new MString(text).cipher(new MEncrypter(1234L));
		assertNotEquals(text, ciphered.toString());
		// Applying cipher again with an encrypter built from the same seed restores the text.
		assertEquals(text, ciphered.cipher(new MEncrypter(1234L)).toString());

		MEncStr held = new MEncStr(text);
		assertEquals(text, held.toString());
		assertEquals(new MEncStr(text), held);
	}

	@Test
	public void wildcardMatchesAlternativesAndKeepsPattern() {
		MWildcard wc = new MWildcard("*.jpg|img*");
		assertTrue(wc.matchesAny("holiday.jpg"));
		assertTrue(wc.matchesAny("img_01.png"));
		assertFalse(wc.matchesAny("holiday.png"));
		// matchesAll needs every alternative to match: "holiday.jpg" fails img*, while "img.jpg"
		// passes both.
		assertFalse(wc.matchesAll("holiday.jpg"));
		assertTrue(wc.matchesAll("img.jpg"));
		assertEquals("*.jpg|img*", wc.toString());
	}
}
