package clp;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// Class to maintain a color map - a mapping of key names to color names.
// Labels are looked up by exact key first, then by any key they contain.

class ColorMap
{
    // Key name to color name mapping;
    private TreeMap<String, String> iNamesByKey = new TreeMap<String, String>();

    // Color objects by color name:
    private static TreeMap<String, Color> ColorsByName =
        new TreeMap<String, Color>();

    static
    {
    ColorsByName.put("red", Color.red);
    ColorsByName.put("green", Color.green);
    ColorsByName.put("blue", Color.blue);
    ColorsByName.put("black", Color.black);
    ColorsByName.put("white", Color.white);
    ColorsByName.put("cyan", Color.cyan);
    ColorsByName.put("magenta", Color.magenta);
    ColorsByName.put("gray", Color.gray);
    ColorsByName.put("yellow", Color.yellow);
    ColorsByName.put("orange", Color.orange);
    }

    // Static method to convert a color name to a color object.
    // the color names used must be defined in the ColorsByName
    // tree map.

    public static Color colorByName(String colorName)
    {
    // Returns null for a name that is not in the table.
    return ColorsByName.get(colorName);
    }

    public ColorMap()
    {
    }

    public void add(String key, String color) throws Exception
    {
    // Only the key is lowercased; the color name must match a ColorsByName entry exactly, so "Red"
    // is rejected.
    key = key.toLowerCase();
    Color colorObj = ColorsByName.get(color);
    if (colorObj == null)
        {
        throw new Exception("invalid color name: " + color);
        }

    // Adding an existing key replaces its color.
    iNamesByKey.put(key, color);
    }

    public Color color(String label)
    {
    Color returnColor = null;

    // Keys are lowercased in add, so lowercasing the label makes both the exact and substring
    // lookups case-insensitive.
    label = label.toLowerCase();
    String colorName = iNamesByKey.get(label);
    if (colorName != null)
        {
        returnColor = ColorsByName.get(colorName);
        }

    if (returnColor == null)
        {
        // No direct match. Try all keys to see if there
        // is a substring matching the label.
        Set<Map.Entry<String, String>> mappings =
        iNamesByKey.entrySet();
        for (Map.Entry<String, String> entry : mappings)
            {
            // Every key found in the label is tried in ascending key order and a later match
            // overwrites an earlier one, so the last matching key in sort order wins, not the
            // first or longest. Example: keys "err" and "error" both match label "error found",
            // and "error" sorts later, so its color is returned.
            if (label.indexOf(entry.getKey()) >= 0)
            returnColor = ColorsByName.get(entry.getValue());
            }
        }

    return returnColor;
    }

    public String toString()
    {
    String str = "";

    Set<Map.Entry<String, String>> mappings =
        iNamesByKey.entrySet();
    for (Map.Entry<String, String> entry : mappings)
        {
        if (str.length() > 0)
        str += ",";

        // Produces "key-color" pairs joined by commas, in key order, matching the input form of
        // the color map command apart from the separator.
        str += entry.getKey() + "-" + entry.getValue();
        }

    return str;
    }
}
