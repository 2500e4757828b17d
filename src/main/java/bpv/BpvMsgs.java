/*
 * Holds the application's user messages in one MAppMsg.Database that the static initializer builds
 * once when the class loads; get looks a message up by one of the string keys declared here.
 * Message texts carry %1 and %2 placeholders that callers fill through MAppMsg.format, and the
 * boolean passed to each message is read back by callers through isError().
 */
package bpv;

import mlib.MAppMsg;

/**
 * BPV application messages.
 */
class BpvMsgs {
  private static MAppMsg.Database Db = null;
  
  static final String STARTUP_ERROR = "startup_error";
  static final String RUNTIME_ERROR = "runtime_error";
  static final String UNABLE_LOAD_PHOTO = "unable_load_photo";
  static final String SLIDESHOW_ENDED = "slideshow_ended";
  static final String DISPLAYED_PHOTO = "displayed_photo";
  static final String NO_PHOTOS = "no_photos";
  static final String READING_ALBUMS = "reading_albums";
  static final String FOUND_ALBUMS = "found_albums";
  static final String NO_FTP_FOLDER = "no_ftp_folder";
  static final String DISPLAYING_PHOTOS = "displaying_photos";
  static final String DISPLAYING = "displaying";
  static final String SELECTED_PHOTOS = "selected_photos";
  static final String SLIDESHOW_STARTED = "slideshow_started";
  static final String NO_PREF = "no_pref";
  static final String NOT_INSTALLED = "not_installed";
  
  // Static initializer
  static {
    try {
      // If create throws, the exception is only printed and Db stays null, so each later get call
      // throws a NullPointerException.
      Db = create();
    }
    catch (Exception xcp) {
      System.out.println(xcp);
    }
  }
  
  /**
   * create registers every one of the fifteen key constants above, so any of them can be passed
   * here.
   */
  static MAppMsg get(String name) {
    return Db.get(name);
  }
  
  private BpvMsgs() {}
  
  
  private static MAppMsg.Database create() throws Exception {
    MAppMsg.Database db = new MAppMsg.Database();
    
    db.add(new MAppMsg(SLIDESHOW_ENDED, "Slideshow ended", false));
    db.add(new MAppMsg(DISPLAYED_PHOTO, "Displayed photo %1 of %2", false));
    db.add(new MAppMsg(NO_PHOTOS, "No matching photos found", false));
    db.add(new MAppMsg(READING_ALBUMS, "Reading albums...", false));
    db.add(new MAppMsg(FOUND_ALBUMS, "Found %1 album(s) " +
      "with %2 photo(s)", false));
    db.add(new MAppMsg(DISPLAYING_PHOTOS, "Displaying %1 photo(s) " +
      "on %2 page(s)", false));
    db.add(new MAppMsg(SELECTED_PHOTOS, "Selected %1 photo(s) " +
      "on %2 page(s)", false));
    db.add(new MAppMsg(SLIDESHOW_STARTED, "Slideshow started", false));
    // DisplayFiller passes ("Album: ", title), giving for example "Displaying Album:  Rome" with
    // two spaces, since the first argument already ends in one.
    db.add(new MAppMsg(DISPLAYING, "Displaying %1 %2", false));
    
    // The messages from here on pass true, so callers get isError() true for them.
    db.add(new MAppMsg(STARTUP_ERROR, "Startup error: %1", true));
    db.add(new MAppMsg(RUNTIME_ERROR, "Runtime error: %1 %2", true));
    db.add(new MAppMsg(UNABLE_LOAD_PHOTO, "Unable to load photo: %1", true));
    db.add(new MAppMsg(NO_FTP_FOLDER, "FTP folder must be specified: %1", true));
    db.add(new MAppMsg(NO_PREF, "No preferences: %1", true));
    db.add(new MAppMsg(NOT_INSTALLED, "BPV is not installed", true));
    
    return db;
  }
}
