package utilt;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Loads GIF icons by name from a classpath folder and keeps them once loaded.
 */
public class GifIconMgr {
	private Class<?> iClass;
	private String iFolder;
	private HashMap<String, ImageIcon> iIcons = new HashMap<String, ImageIcon>();

	/**
	 * @param cls The class whose resources hold the icons.
	 * @param folder Resource folder, e.g. "/icons" (absolute) or "" (the package of cls).
	 */
	public GifIconMgr(Class<?> cls, String folder) {
		iClass = cls;
		iFolder = folder;
	}

	/** The icon of file name + ".gif" in the folder, or null when there is no such file. */
	public synchronized ImageIcon icon(String name) {
		// Only found icons are kept, so a missing name is looked up again on every call.
		ImageIcon icon = iIcons.get(name);
		if (icon == null) {
			String path = name + ".gif";
			// getResource takes a name without a leading '/' relative to the package of cls, so ""
			// means that package's folder.
			if (iFolder.length() > 0)
				path = iFolder + "/" + path;
			URL url = iClass.getResource(path);
			if (url != null) {
				icon = new ImageIcon(url);
				iIcons.put(name, icon);
			}
		}
		return icon;
	}
}
