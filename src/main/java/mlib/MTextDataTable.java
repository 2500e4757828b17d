package mlib;

import java.util.TreeMap;

/**
 * A titled table of text values kept by column. Columns are defined with {@link Field}s
 * (a name and a column number, starting at 1) and then filled with {@link #putColumn}.
 * {@link #toString()} gives the table as tab-separated text: the title, a line of column names
 * and then one line per row.
 */
public class MTextDataTable {
	/** A named column of the table at a given column number (1 is the first column). */
	public static class Field {
		private String iName;
		private int iCol;
		private String[] iValues = new String[0];

		public Field(String name, int col) {
			iName = name;
			iCol = col;
		}

		public String name() {
			return iName;
		}

		public int col() {
			return iCol;
		}
	}

	private String iTitle;
	private TreeMap<Integer, Field> iFieldsByCol = new TreeMap<Integer, Field>();

	public MTextDataTable(String title) {
		iTitle = title;
	}

	public String title() {
		return iTitle;
	}

	/** Adds a column; throws if its name or its column number is already used. */
	public void add(Field field) throws Exception {
		// A column number or a name may be used only once. Column numbers need not be contiguous.
		if (iFieldsByCol.containsKey(field.iCol) || find(field.iName) != null)
			throw new Exception("Duplicate table field: " + field.iName + " (column " + field.iCol + ")");
		iFieldsByCol.put(field.iCol, field);
	}

	/** Sets the values of the named column; throws if there is no such column. */
	public void putColumn(String name, String[] values) throws Exception {
		Field field = find(name);
		if (field == null)
			throw new Exception("No table field: " + name);
		// Copies the array, so later changes by the caller do not change the table.
		field.iValues = values.clone();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(iTitle).append(MLogger.NEWLINE);
		// Columns run from 1 to the highest number used. A missing number gives an empty cell
		// between tabs.
		int lastCol = iFieldsByCol.isEmpty() ? 0 : iFieldsByCol.lastKey();
		int rows = 0;
		for (Field field : iFieldsByCol.values())
			rows = Math.max(rows, field.iValues.length);
		// Row -1 is the line of column names. A column with fewer values than the longest one
		// gives empty cells.
		for (int row = -1; row < rows; row++) {
			// A field with a column number below 1 is never written.
			for (int col = 1; col <= lastCol; col++) {
				if (col > 1)
					text.append('\t');
				Field field = iFieldsByCol.get(col);
				if (field != null) {
					if (row < 0)
						text.append(field.iName);
					else if (row < field.iValues.length && field.iValues[row] != null)
						text.append(field.iValues[row]);
				}
			}
			text.append(MLogger.NEWLINE);
		}
		return text.toString();
	}

	private Field find(String name) {
		for (Field field : iFieldsByCol.values()) {
			if (field.iName.equals(name))
				return field;
		}
		return null;
	}
}
