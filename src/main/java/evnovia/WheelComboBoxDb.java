package evnovia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import swing.WheelComboBox;

/**
 * A stored list of at most maxItems strings offered by one or more WheelComboBoxes, kept in a
 * ".cdb" text file: the first line holds maxItems, each further line one item, oldest first.
 * When the list is full, adding a new item drops the oldest one; adding an item already there
 * makes it the newest. Boxes attached through WheelComboBox.setDb are told of additions and
 * clears made through this db.
 */
public class WheelComboBoxDb
{
	private String iPath = null;
	private int iMaxItems = 0;
	private LinkedList<String> iItems = new LinkedList<String>();
	private Set<WheelComboBox> iBoxes =
		Collections.newSetFromMap(new WeakHashMap<WheelComboBox, Boolean>());

	/**
	 * Reads a db from its file.
	 * @throws Exception when the file is missing or not a combo box db.
	 */
	public static WheelComboBoxDb read(String path) throws Exception
	{
		WheelComboBoxDb db = null;
		try (BufferedReader in = Files.newBufferedReader(new File(path).toPath(),
				StandardCharsets.UTF_8))
		{
			String line = in.readLine();
			if (line == null)
				throw new Exception("Empty combo box db " + path);
			// parseInt throws on a non-numeric first line; items beyond maxItems are kept until
			// the next addItem trims them.
			db = new WheelComboBoxDb(path, Integer.parseInt(line.trim()));
			while ((line = in.readLine()) != null)
				db.iItems.add(line);
		}
		return db;
	}

	/** Creates an empty db kept in path, holding at most maxItems items. */
	public WheelComboBoxDb(String path, int maxItems)
	{
		iPath = path;
		iMaxItems = maxItems;
	}

	public void setPath(String path)
	{
		iPath = path;
	}

	/** Writes the db to its file. */
	public synchronized void save() throws Exception
	{
		File file = new File(iPath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (BufferedWriter out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			out.write(Integer.toString(iMaxItems));
			out.newLine();
			for (String item : iItems)
			{
				out.write(item);
				out.newLine();
			}
		}
	}

	/**
	 * Removes all items, and all items of the attached boxes other than source.
	 * @param source the box asking, or null.
	 */
	public void clear(WheelComboBox source)
	{
		// Boxes are told outside the lock, so this db is not locked while box code runs.
		synchronized (this)
		{
			iItems.clear();
		}
		for (WheelComboBox box : boxes())
			if (box != source)
				box.clear();
	}

	/**
	 * Adds an item as the newest one; it is also offered by the attached boxes other than source.
	 * @param source the box asking, or null.
	 * @return false if the item was already there (it then becomes the newest).
	 */
	public boolean addItem(String item, WheelComboBox source)
	{
		if (item == null)
			return false;
		boolean added;
		synchronized (this)
		{
			// remove returns true if the item was there; it is then re-added at the end as the
			// newest. E.g. max 3, [a, b, c]: adding b gives [a, c, b] and false; adding d then
			// drops a.
			added = !iItems.remove(item);
			iItems.addLast(item);
			// maxItems of 0 or less means no limit.
			while (iMaxItems > 0 && iItems.size() > iMaxItems)
				iItems.removeFirst();
		}
		// Only new items reach the boxes; moving an existing item is not passed on.
		if (added)
			for (WheelComboBox box : boxes())
				if (box != source)
					box.addLocalItem(item);
		return added;
	}

	/** The items, oldest first. */
	public synchronized List<String> items()
	{
		return new ArrayList<String>(iItems);
	}

	/** Makes box be told of later additions and clears (see WheelComboBox.setDb). */
	public synchronized void attach(WheelComboBox box)
	{
		// Weak keys: a box no longer referenced elsewhere drops out without detach.
		iBoxes.add(box);
	}

	/** Stops telling box of changes. */
	public synchronized void detach(WheelComboBox box)
	{
		iBoxes.remove(box);
	}

	private synchronized List<WheelComboBox> boxes()
	{
		// A copy, so callers iterate it without holding the lock.
		return new ArrayList<WheelComboBox>(iBoxes);
	}

	@Override
	public synchronized String toString()
	{
		String name = new File(iPath).getName();
		return name + ": " + iItems.size() + " items (max " + iMaxItems + ")";
	}
}
