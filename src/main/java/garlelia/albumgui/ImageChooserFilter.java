/*
 * Limits a file chooser to files that the base filter accepts and that the picture database does
 * not already hold, matched by absolute path.
 */
package garlelia.albumgui;

import filedialog.FileChooserFilter;

import java.io.File;
import java.util.TreeMap;

import garlelia.db.Database;
import garlelia.db.PicInfo;

public class ImageChooserFilter extends FileChooserFilter {

private TreeMap<String, PicInfo> iFiles = new TreeMap<String, PicInfo>();


public ImageChooserFilter(String[] exts, boolean dirsOnly, 
                            boolean acceptDirs, String desc) {
    super(exts, dirsOnly, acceptDirs, desc);
    // Replaces the empty map from the field initializer with the database's pathname index.
    iFiles = Database.singleton().picInfosByPathname();
    }
    
    
public boolean accept(File file) {
    boolean accept = super.accept(file);
    
    if (accept) {
        String path = file.getAbsolutePath();
        // Backslashes become forward slashes before the exact lookup, so C:\pics\a.jpg is looked
        // up as C:/pics/a.jpg.
        path = path.replace('\\', '/');

        PicInfo info = iFiles.get(path);
        // A file is rejected when its path is already in the database.
        accept = (info == null);
        }
    
    return accept;
    }
    
}
