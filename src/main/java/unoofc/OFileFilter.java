package unoofc;

/**
* LibreOffice export filters with their file name extensions.
*/
public enum OFileFilter
{
	/** ODF Presentation. */
	ODP(".odp", "impress8");


	/**
	 * The extension is for building file names; the filter name is what storeToURL gets as
	 * FilterName.
	 */
	private OFileFilter(String extension, String filterName)
	{
		iExtension = extension;
		iFilterName = filterName;
	}


	/** File name extension including the dot, e.g. ".odp". */
	public String extension()
	{
		return iExtension;
	}


	/** The office's filter name used when storing. */
	String filterName()
	{
		return iFilterName;
	}


	private final String iExtension;
	private final String iFilterName;
}
