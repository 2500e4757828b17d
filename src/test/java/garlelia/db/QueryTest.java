/*
 * Checks Query.matches, the rule deciding which photos an album holds, on PicInfo records built in
 * memory without a database. Each test sets field values on the album's own PicInfo and compares
 * them with photos' fields and years.
 */
package garlelia.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** How an album (a Query) selects photos: the rule every album command rests on. */
public class QueryTest {
	/**
	 * A photo record with only a topic and a year set.
	 */
	static PicInfo pic(int id, String topic, int year) {
		PicInfo info = new PicInfo(id);
		info.comboField("topic").setValue(topic);
		info.setYear(year);
		return info;
	}

	/**
	 * An album whose selecting values live in its own PicInfo; its name "album" matters, since the
	 * name "hidden" changes what matches.
	 */
	static Query album(String topic) {
		Query query = new Query(100);
		query.setName("album");
		query.picInfo().comboField("topic").setValue(topic);
		return query;
	}

	@Test
	void fieldValuesSelectPhotos() {
		PicInfo garden = pic(1, "Garden", 2021);
		PicInfo yard = pic(2, "Yard", 1943);
		PicInfo blank = pic(3, "", 1940);
		// An empty topic selects every photo, blank ones included.
		assertTrue(album("").matches(garden) && album("").matches(blank));
		// "garden" matches the topic "Garden", so the comparison ignores case.
		Query query = album("garden");
		assertTrue(query.matches(garden));
		assertFalse(query.matches(yard) || query.matches(blank));
		// A comma lists alternatives, "!" excludes a value, and "$" matches any non-blank topic
		// but not an empty one.
		query = album("Garden,Yard");
		assertTrue(query.matches(garden) && query.matches(yard));
		query = album("!Garden");
		assertFalse(query.matches(garden));
		assertTrue(query.matches(yard));
		assertFalse(query.matches(garden));
		query = album("$");
		assertTrue(query.matches(yard));
		assertFalse(query.matches(blank));
		// "--" and a photo's number in the identifier field selects that photo
		query = album("");
		query.picInfo().comboField("identifier").setValue("--2");
		assertTrue(query.matches(yard));
		assertFalse(query.matches(garden));
	}

	@Test
	void datesAndHiddenPhotos() {
		Query query = album("");
		// Year 1940 with uncertainty 5 matches 1935 to 1945. 1946 falls outside, and so does a
		// photo with year -1.
		query.picInfo().setYear(1940);
		query.picInfo().setUncer(5);
		assertTrue(query.matches(pic(1, "", 1945)) && query.matches(pic(2, "", 1935)));
		assertFalse(query.matches(pic(3, "", 1946)) || query.matches(pic(4, "", -1)));
		PicInfo hidden = pic(5, "Garden", 2021);
		hidden.comboField("rating").setValue("Hidden");
		// A photo rated Hidden is left out of an ordinary album, while an album named "hidden"
		// selects only such photos.
		assertFalse(album("Garden").matches(hidden));
		Query hiddenAlbum = album("");
		hiddenAlbum.setName("hidden");
		assertTrue(hiddenAlbum.matches(hidden));
		assertFalse(hiddenAlbum.matches(pic(6, "Garden", 2021)));
	}
}
