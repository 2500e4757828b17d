package unoofc;

import java.io.File;

import com.sun.star.beans.PropertyValue;

/**
* Static helpers for the LibreOffice UNO wrapper.
*/
public final class OUtil
{
	private OUtil()
	{
	}


	/**
	* Returns the file URL ("file:///...") LibreOffice expects for a local path. Relative paths are
	* taken from the current directory; spaces and non-ASCII characters are percent-encoded.
	*/
	public static String urlFromPath(String path)
	{
		// getAbsoluteFile resolves a relative path against the current directory before the URI is
		// built.
		String uri = new File(path).getAbsoluteFile().toURI().toASCIIString();	// "file:/..."
		if (uri.startsWith("file:///"))
			return uri;
		return "file://" + uri.substring("file:".length());
	}


	/**
	* Builds an UNO property array from name, value pairs.
	*/
	static PropertyValue[] props(Object... nameValues)
	{
		// A trailing name without a value is dropped; names must be Strings or the cast fails.
		PropertyValue[] props = new PropertyValue[nameValues.length / 2];
		for (int i = 0; i < props.length; i++)
			{
			props[i] = new PropertyValue();
			props[i].Name = (String)nameValues[2 * i];
			props[i].Value = nameValues[(2 * i) + 1];
			}
		return props;
	}
}
