/*
 * Builds one shared table of user-facing message templates when the class loads and hands them out
 * by key. Each public String constant is a lookup key whose value, not its Java name, identifies a
 * template. create registers one MAppMsg per key with its text and a true/false flag, and get
 * looks keys up in the table that the static block stores. Texts use numbered placeholders such as
 * %1 and %2 for values that callers supply. No instances exist, so all access goes through static
 * members.
 */
package garlelia.gui;

import mlib.MAppMsg;

public class BpmMsgs
{
    /**
     * Holds the table built by create. It is assigned only in the static block, so after class
     * loading it is either the full table or null.
     */
    private static MAppMsg.Database Db;
    static
    {
        // Starting from null gives a defined value if create fails. In that case the exception is
        // printed to standard output and class loading still succeeds, but every later get call
        // throws NullPointerException because Db was never assigned.
        Db = null;
        // create refers to key constants declared further down. This works because they are
        // compile-time constant fields, which Java initializes before running static blocks, so no
        // key is still null when the templates are registered.
        try { Db=create(); }
        catch (Exception xcp)
        {
            System.out.println(xcp);
        }
    }

    /**
     * Looks the template up by key string. Callers pass one of the constants below because the
     * table is keyed by their values; for example, get(PHOTOS_NOT_FOUND) searches for
     * "no_new_photos".
     */
    public static MAppMsg get (String name)
        { return Db.get(name); }

    /**
     * Startup keys. The string value is the lookup key and must stay identical to the one used
     * when the template is registered in create.
     */
    public static final String STARTUP="startup";
    public static final String STARTUP_ERROR="startup_error";

    /**
     * Album keys for progress, success and validation messages. Several values differ from their
     * constant names: BUILT_ALBUM_SLIDES is "built_slides" and NO_ORPHANS_ALBUM is
     * "no_orphan_album", so refer to them through the constant rather than retyping a string.
     */
    public static final String ALBUM_ADDED="album_added";
    public static final String ALBUM_DISPLAY="album_display";
    public static final String ALBUM_EMPTY="album_empty";
    public static final String ALBUM_NAME_BLANK="album_name_blank";
    public static final String ALBUM_NOT_DISPLAYED="album_not_displayed";
    public static final String ALBUM_NOT_FOUND="album_not_found";
    public static final String ALBUM_SAVED="album_saved";
    public static final String ALBUMS_FOUND="albums_found";
    public static final String BUILT_ALBUM_THUMBNAIL="built_album_thumbnail";
    public static final String COPIED_ALBUMS="copied_albums";
    public static final String DELETED_ALBUM="deleted_album";
    public static final String DUPLICATE_ALBUM="duplicate_album";
    public static final String EXTRACTED_ALBUM="extracted_album";
    public static final String BUILT_ALBUM_SLIDES="built_slides";
    public static final String ALBUM_RESTORE="album_restore";
    public static final String RESTORING_ALBUM="restoring_album";
    public static final String RESTORED_ALBUM="restored_album";
    public static final String BACKINGUP_ALBUM="backingup_album";
    public static final String BACKEDUP_ALBUM="backedup_album";
    public static final String NO_ALBUM_EDIT="no_album_edit";
    public static final String NO_ALBUMS_COPY="no_albums_copy";
    public static final String NO_ORPHANS_ALBUM="no_orphan_album";
    public static final String FINDING_ORPHANS="finding_orphans";
    public static final String FOUND_ORPHANS="found_orphans";

    /**
     * Album failure keys. Each is registered with an "Unable to ..." text that has exactly one %1
     * placeholder.
     */
    public static final String UNABLE_CREATE_ORPHANS="unable_create_orphans";
    public static final String UNABLE_BUILD_ALBUMTHUMB="unable_build_albumthumb";
    public static final String UNABLE_READ_ALBUMTHUMB="unable_read_albumthumb";
    public static final String UNABLE_COPY_ALBUMS="unable_copy_albums";
    public static final String UNABLE_DELETE_ALBUM="unable_delete_album";
    public static final String UNABLE_DELETE_ICON="unable_delete_icon";
    public static final String UNABLE_EXTRACT_ALBUM="unable_extract_album";
    public static final String UNABLE_READ_ALBUMS="unable_read_albums";
    public static final String UNABLE_SAVE_ALBUM="unable_save_album";
    public static final String UNABLE_SAVE_ALBUMS="unable_save_albums";
    public static final String UNABLE_UPDATE_ALBUM="unable_update_album";
    public static final String UNABLE_RESTORE_ALBUM="unable_restore_album";
    public static final String UNABLE_BACKUP_ALBUM="unable_backup_album";
    /**
     * Although it sits among the failure keys, this key names a completion message ("Deleted all
     * photos for album %1") that is registered with a false flag.
     */
    public static final String DELETED_ALBUM_PHOTOS="deleted_album_photos";

    /**
     * Photo keys for confirmations, progress and results. The values do not follow one pattern:
     * DELETE_PHOTO_CONFIRM contains a question mark, NO_EDIT uses a hyphen, PHOTO_DISPLAYED maps
     * to "displayed_photo" and PHOTOS_NOT_FOUND maps to "no_new_photos".
     */
    public static final String ADD_PHOTOS="add_photos";
    public static final String ADDED_PHOTOS="added_photos";
    public static final String ADDING_PHOTOS="adding_photos";
    public static final String COPIED_INFO="copied_info";
    public static final String DELETE_PHOTO_CONFIRM="delete_photo?";
    public static final String DELETED_PHOTO="deleted_photo";
    public static final String MOVED_PHOTO="moved_photo";
    public static final String NO_EDIT="no-edit";
    public static final String NO_ORIG_FOLDER="no_orig_folder"; 
    public static final String PHOTO_DISPLAYED="displayed_photo";
    public static final String PHOTO_NOT_FOUND="photo_not_found";
    public static final String PHOTOS_FOUND="photos_found";
    public static final String PHOTOS_NOT_FOUND="no_new_photos";
    public static final String SELECTING_PHOTOS="selecting_photos";

    /**
     * Photo failure, update and EXIF keys. Most of their texts take one %1 argument.
     * UNABLE_DISPLAY_PHOTOS uses it as a photo count, while UPDATING_PHOTOS, UPDATED_PHOTO and
     * EXIF_FORMAT take none.
     */
    public static final String UNABLE_ADD_PHOTO="unable_add_photo";
    public static final String UNABLE_DELETE_PHOTO="unable_delete_photo";
    public static final String UNABLE_DISPLAY_PHOTO="unable_display_photo";
    public static final String UNABLE_DISPLAY_PHOTOS="unable_display_photos";
    public static final String UNABLE_MOVE_PHOTO="unable_move_photo";
    public static final String UNABLE_READ_PHOTO="unable_read_photo";
    public static final String UNABLE_UPDATE_PHOTO="unable_update_photo";
    public static final String UNABLE_RESTORE_PHOTO="unable_restore_photo";
    public static final String UPDATING_PHOTOS="updating_photos";
    public static final String UPDATED_PHOTOS="updated_photos";
    public static final String UPDATED_PHOTO="updated_photo";
    public static final String WROTE_EXIF="wrote_exif";
    public static final String UNABLE_ASSIGN_EXIF="unable_assign_exif";
    public static final String UNABLE_READ_EXIF="unable_read_exif";
    public static final String UNABLE_WRITE_EXIF="unable_write_exif";
    public static final String EXIF_FORMAT="exif_format";
    public static final String UNABLE_BUILD_THUMB="unable_build_thumb";
    public static final String UNABLE_READ_THUMB="unable_read_thumb";
    public static final String PHOTO_PATH="photo_path";
    public static final String WOULD_REBUILD_THUMB="would_rebuild_thumb";
    public static final String EDITED_FIELDS="edited_fields";
    public static final String BUILT_THUMBNAIL="built_thumbnail";

    /**
     * Website keys for progress and results. The building, built, uploading, uploaded and deleting
     * texts name the website as %1.
     */
    public static final String BUILDING_WEBSITE="building_website";
    public static final String BUILT_WEBSITE="built_website";
    public static final String DELETED_WEBSITE="deleted_website";
    public static final String FTP_INFO_REQD="ftp_info_reqd";
    public static final String SAVED_WEBSITE_INFO="saved_website_info";
    public static final String TOO_MANY_COLUMNS="too_many_columns";

    /**
     * Website failure keys. UNABLE_CONNECT_SERVER's text reports an FTP server connection failure,
     * with the detail as %1.
     */
    public static final String UNABLE_CONNECT_SERVER="unable_connect_server";
    public static final String UNABLE_BUILD_IMAGE="unable_build_image";
    public static final String UNABLE_DELETE_WEBSITE="unable_delete_website";
    public static final String UNABLE_SAVE_WEBSITE="unable_save_website";
    public static final String UNABLE_BUILD_WEBSITE="unable_build_website";
    public static final String UNABLE_UPLOAD_WEBSITE="unable_upload_website";
    public static final String UNABLE_READ_WEBSITE="unable_read_website";
    public static final String UPLOADED_FILE="uploaded_file";
    public static final String UPLOADED_WEBSITE="uploaded_website";
    public static final String UPLOADING_WEBSITE="uploading_website";
    public static final String DELETING_WEBSITE="deleting_website";
    public static final String WEBSITE_NOFIELDS="website_nofields";
    public static final String INVALID_WEBSITE_FIELD="invalid_website_field";
    public static final String WEBSITE_NOT_FOUND="website_not_found";
    public static final String WEBSITE_UPTODATE="website_uptodate";

    /**
     * Tag keys. Like DELETE_PHOTO_CONFIRM, TAG_DELETE_CONFIRM's value ends in a question mark, and
     * its text names the tag as %1.
     */
    public static final String TAG_ADDED="tag_added";
    public static final String TAG_DELETE_CONFIRM="delete_tag?";
    public static final String TAG_DELETED="tag_deleted";
    public static final String TAG_EMPTY="tag_empty";
    public static final String TAG_MOVED="tag_moved";
    public static final String TAG_POS_REQD="tag_pos_reqd";
    public static final String UNABLE_ADD_TAG="unable_add_tag";
    public static final String UNABLE_DELETE_TAG="unable_delete_tag";
    public static final String UNABLE_MOVE_TAG="unable_move_tag";

    /**
     * General keys for editor, file, folder, help, slideshow and rule messages. Some values differ
     * from their names: NO_MEMORY is "out_of_memory" and FOLDER_EMPTY is "empty_folder".
     */
    public static final String BUILDING_SAMPLES="building_samples";
    public static final String EDIT_CANCELLED="edit_cancelled";
    public static final String STARTED_EDITOR="started_editor";
    public static final String EDITOR_ERROR="editor_error";
    public static final String FILE_EXISTS="file_exists";
    public static final String FOLDER_EMPTY="empty_folder";
    public static final String NO_EDITOR="no_editor";
    public static final String NO_FIELD="no_field";
    public static final String EMPTY_FIELD="empty_field";
    public static final String NO_FOLDER="no_folder";    
    public static final String NO_HELP="no_help";    
    public static final String NO_MEMORY="out_of_memory";    
    /**
     * Unlike every other key, this value is capitalized. It is registered in create under an equal
     * literal string, not through this constant.
     */
    public static final String SHUTDOWN="Shutdown";    
    public static final String RENAMED_FILE="renamed_file";    
    public static final String SLIDESHOW_ENDED="slideshow_ended";
    public static final String SLIDESHOW_STARTED="slideshow_started";
    /**
     * The value is shortened to "synch". Its registered text reports a synchronization error, with
     * the detail as %1.
     */
    public static final String SYNCHRONIZATION="synch";
    public static final String UNABLE_PARSE_RULE="unable_parse_rule";
    public static final String UNABLE_READ_FILE="unable_read_file";

    /**
     * Preference keys. SAVED_PREFS reports success, while the two UNABLE_*_PREFS texts take the
     * failure detail as %1.
     */
    public static final String UNABLE_SAVE_FILE="unable_save_file";
    public static final String UNABLE_READ_PREFS="unable_read_prefs";
    public static final String SAVED_PREFS="saved_prefs";
    public static final String UNABLE_SAVE_PREFS="unable_save_prefs";
    public static final String UNABLE_SETUP_WEBFIELDS="unable_setup_webfields";
    public static final String UNCAUGHT_XCP="uncaught_xcp";

    /**
     * Keys for informational messages about copying, database use, rules, identifiers and
     * structure updates.
     */
    public static final String COPYING_FILES="copying_files";
    public static final String COPYING_ALBUM="copying_album";
    public static final String DATABASE="database";
    public static final String RULE="rule";
    public static final String VIOLATIONS="violations";
    public static final String IDENTIFIERS="identifiers";
    public static final String SAVED="saved";
    public static final String NOT_INSTALLED="not_installed";
    public static final String EXTDB="extdb";
    public static final String STRUCT_UPDATE="struct-update";

    /**
     * Version and shutdown keys. These three use hyphens in their values, as NO_EDIT and
     * STRUCT_UPDATE do.
     */
    public static final String UNABLE_READ_VERSION="unable-read-version";
    public static final String UPDATE_AVAILABLE="update-available";
    public static final String SHUTDOWN_ERROR="shutdown-error";

    /**
     * Private so the class is used only through its static members.
     */
    private BpmMsgs() {}

    /**
     * Any exception thrown while building propagates to the static initializer, which prints it
     * and leaves Db null. Adding a new key therefore needs both a constant above and a matching
     * db.add here.
     */
    private static MAppMsg.Database create ()
        throws Exception
    {
        // Starts empty. get can only reach it after create returns and the static block assigns it
        // to Db.
        MAppMsg.Database db= new MAppMsg.Database();

        // General messages ----------------------------------------------------
        db.add(new MAppMsg(STARTUP,"Startup: %1",false));
        // The third constructor argument is a flag stored with each template. In this table it is
        // true for every "Unable to ..." failure text and varies elsewhere, so check MAppMsg for
        // what it controls before choosing it for a new key.
        db.add(new MAppMsg(STARTUP_ERROR,"Startup error: %1",true));

        // Albums messages ------------------------------------------------------
        db.add(new MAppMsg(ALBUM_DISPLAY,"Album has %1 photos. Proceed with display?",false));
        // Arguments fill placeholders by number. Here %1 is the album and %2 the count of deleted
        // photos, so swapping them yields a misleading sentence such as "Deleted album 5 and
        // Holidays photos".
        db.add(new MAppMsg(DELETED_ALBUM,"Deleted album %1 and %2 photos",false));
        db.add(new MAppMsg(ALBUM_SAVED,"Saved album %1",false));
        db.add(new MAppMsg(ALBUM_ADDED,"Added album %1",false));
        db.add(new MAppMsg(ALBUM_EMPTY,"Album %1 has no photos",false));
        db.add(new MAppMsg(ALBUMS_FOUND,"Found %1 albums in category %2",false));
        db.add(new MAppMsg(EXTRACTED_ALBUM,"Extracted album (%1 photos)",false));
        db.add(new MAppMsg(BUILT_ALBUM_SLIDES,"Built album slides (%1 photos)",false));
        // The text appends the MB unit itself, so %2 must already be a size in megabytes; %1 is
        // the number of albums copied.
        db.add(new MAppMsg(COPIED_ALBUMS,"Copied %1 albums with %2 MB",false));
        db.add(new MAppMsg(BUILT_ALBUM_THUMBNAIL,"Built thumbnail for album %1",false));
        // Phrased as a yes/no question, like ALBUM_DISPLAY and ADD_PHOTOS, so it reads as a
        // confirmation prompt before the existing album is replaced.
        db.add(new MAppMsg(ALBUM_RESTORE,"Restore album %1, replacing existing album?",false));
        db.add(new MAppMsg(RESTORING_ALBUM,"Restoring album %1...",false));
        db.add(new MAppMsg(RESTORED_ALBUM,"Restored album %1",false));
        db.add(new MAppMsg(BACKINGUP_ALBUM,"Backing up album %1...",false));
        db.add(new MAppMsg(BACKEDUP_ALBUM,"Backed up %1 photos",false));
        db.add(new MAppMsg(FINDING_ORPHANS,"Building orphans album...",false));
        // %1 is the number of orphans found, e.g. 7 gives "Found 7 orphans".
        db.add(new MAppMsg(FOUND_ORPHANS,"Found %1 orphans",false));
        db.add(new MAppMsg(DELETED_ALBUM_PHOTOS,"Deleted all photos for album %1",false));

        // ALBUM_NAME_BLANK, NO_ORPHANS_ALBUM, NO_ALBUMS_COPY and NO_ALBUM_EDIT take no argument;
        // every other text in this block takes one %1.
        db.add(new MAppMsg(ALBUM_NAME_BLANK,"Album name can not be blank",true));
        // The escaped quotes make the shown text put the reserved album name Orphans inside
        // quotation marks.
        db.add(new MAppMsg(NO_ORPHANS_ALBUM,"Album name can not be \"Orphans\"",true));
        db.add(new MAppMsg(DUPLICATE_ALBUM,"Album already exists: %1",true));
        db.add(new MAppMsg(ALBUM_NOT_FOUND,"Album not found: %1",true));
        db.add(new MAppMsg(UNABLE_BUILD_ALBUMTHUMB,"Unable to build thumbnail for album %1",true));
        db.add(new MAppMsg(UNABLE_READ_ALBUMTHUMB,"Unable to read album thumbnail: %1",true));
        db.add(new MAppMsg(NO_ALBUMS_COPY,"No albums to copy",true));
        db.add(new MAppMsg(NO_ALBUM_EDIT,"Can not edit album while photos being added ",true));
        db.add(new MAppMsg(ALBUM_NOT_DISPLAYED,"Album %1 not displayed",true));
        db.add(new MAppMsg(UNABLE_DELETE_ICON,"Unable to delete album icon: %1",true));
        db.add(new MAppMsg(UNABLE_DELETE_ALBUM,"Unable to delete album: %1",true));
        db.add(new MAppMsg(UNABLE_SAVE_ALBUM,"Unable to save album: %1",true));
        db.add(new MAppMsg(UNABLE_SAVE_ALBUMS,"Unable to save albums: %1",true));
        db.add(new MAppMsg(UNABLE_COPY_ALBUMS,"Unable to copy albums: %1",true));
        db.add(new MAppMsg(UNABLE_READ_ALBUMS,"Unable to read albums: %1",true));
        db.add(new MAppMsg(UNABLE_UPDATE_ALBUM,"Unable to update album: %1",true));
        db.add(new MAppMsg(UNABLE_EXTRACT_ALBUM,"Unable to extract album: %1",true));
        db.add(new MAppMsg(UNABLE_RESTORE_ALBUM,"Unable to restore album: %1",true));
        db.add(new MAppMsg(UNABLE_BACKUP_ALBUM,"Unable to backup album: %1",true));
        db.add(new MAppMsg(UNABLE_CREATE_ORPHANS,"Unable to create orphan album: %1",true));
        
        // Photo messages ---------------------------------------------------------
        db.add(new MAppMsg(ADD_PHOTOS,"Add %1 photos to album %2?",false));
        // ADDED_PHOTOS takes the count actually added as %1 and the attempted total as %2. For
        // example, 18 and 20 give "Added 18 out of 20 photos".
        db.add(new MAppMsg(ADDED_PHOTOS,"Added %1 out of %2 photos",false));
        db.add(new MAppMsg(ADDING_PHOTOS,"Adding %1 photos...",false));
        // %1 is the position of the shown photo and %2 the total, e.g. 3 and 12 give "Displayed
        // photo 3 of 12".
        db.add(new MAppMsg(PHOTO_DISPLAYED,"Displayed photo %1 of %2",false));
        // No noun follows %1 here, so the value the caller supplies carries its own wording, such
        // as "12 photos".
        db.add(new MAppMsg(PHOTOS_FOUND,"Found %1 in album %2",false));
        db.add(new MAppMsg(SELECTING_PHOTOS,"Selecting photos...",false));
        db.add(new MAppMsg(DELETED_PHOTO,"Deleted photo",false));
        db.add(new MAppMsg(DELETE_PHOTO_CONFIRM,"Delete photo?",false));
        db.add(new MAppMsg(UPDATING_PHOTOS,"Updating photos...",false));
        db.add(new MAppMsg(UPDATED_PHOTOS,"Updated %1 photo(s)",false));
        db.add(new MAppMsg(UPDATED_PHOTO,"Updated photo",false));
        db.add(new MAppMsg(COPIED_INFO,"Copied photo information",false));
        db.add(new MAppMsg(MOVED_PHOTO,"Moved photo: %1",false));
        // %1 is the number of values edited and %2 the number of albums they were spread across.
        db.add(new MAppMsg(EDITED_FIELDS,"Edited %1 values in %2 albums",false));
        db.add(new MAppMsg(BUILT_THUMBNAIL,"Built thumbnail for %1",false));
        db.add(new MAppMsg(WROTE_EXIF,"Wrote EXIF for %1",true));
        db.add(new MAppMsg(WOULD_REBUILD_THUMB,"Would rebuild thumbnail: %1",false));

        // PHOTOS_NOT_FOUND and NO_EDIT take no argument. The other texts in this block take one %1
        // naming the photo, file, folder or error; for UNABLE_DISPLAY_PHOTOS it is a count.
        db.add(new MAppMsg(PHOTOS_NOT_FOUND,"Folder contains no new photos",true));
        db.add(new MAppMsg(UNABLE_MOVE_PHOTO,"Unable to move photo: %1",true));
        db.add(new MAppMsg(NO_EDIT,"Can not edit displayed photo",true));
        db.add(new MAppMsg(UNABLE_DELETE_PHOTO,"Unable to delete photo: %1",true));
        db.add(new MAppMsg(UNABLE_RESTORE_PHOTO,"Unable to restore photo: %1",true));
        db.add(new MAppMsg(PHOTO_NOT_FOUND,"Photo file not found: %1",true));
        db.add(new MAppMsg(UNABLE_ADD_PHOTO,"Unable to add photo: %1",true));
        db.add(new MAppMsg(UNABLE_DISPLAY_PHOTO,"Unable to display photo: %1",true));
        db.add(new MAppMsg(UNABLE_DISPLAY_PHOTOS,"Unable to display %1 photos",true));
        db.add(new MAppMsg(UNABLE_READ_PHOTO,"Unable to read photo: %1",true));
        db.add(new MAppMsg(UNABLE_UPDATE_PHOTO,"Unable to update photo: %1",true));
        db.add(new MAppMsg(UNABLE_BUILD_THUMB,"Unable to build thumbnail: %1",true));
        db.add(new MAppMsg(UNABLE_READ_THUMB,"Unable to read thumbnail: %1",true));
        db.add(new MAppMsg(UNABLE_ASSIGN_EXIF,"Unable to assign from EXIF: %1",true));
        db.add(new MAppMsg(NO_ORIG_FOLDER,"Original folder not found: %1",true));
        db.add(new MAppMsg(PHOTO_PATH,"Photo path: %1",false));
        
        // Website messages ---------------------------------------------------
        db.add(new MAppMsg(BUILDING_WEBSITE,"Building Website %1...",false));
        db.add(new MAppMsg(BUILT_WEBSITE,"Built Website %1",false));
        db.add(new MAppMsg(UPLOADING_WEBSITE,"Uploading Website %1...",false));
        db.add(new MAppMsg(UPLOADED_WEBSITE,"Uploaded Website %1",false));
        // %1 is the uploaded file and %2 the website it belongs to, the reverse of the order in
        // which the text might be read aloud.
        db.add(new MAppMsg(UPLOADED_FILE,"Uploaded file %1 for Website %2",false));
        db.add(new MAppMsg(SAVED_WEBSITE_INFO,"Saved Website information",false));
        db.add(new MAppMsg(DELETED_WEBSITE,"Deleted Website %1",false));
        db.add(new MAppMsg(WEBSITE_UPTODATE,"Website %1 is already up to date",false));
        db.add(new MAppMsg(DELETING_WEBSITE,"Deleting Website %1...",false));

        // Failure texts for website building and storage. Each takes one %1 with the website or
        // error detail.
        db.add(new MAppMsg(UNABLE_BUILD_WEBSITE,"Unable to build Website: %1",true));
        db.add(new MAppMsg(UNABLE_BUILD_IMAGE,"Unable to build image: %1",true));
        db.add(new MAppMsg(WEBSITE_NOT_FOUND,"Website not found: %1",true));
        db.add(new MAppMsg(UNABLE_CONNECT_SERVER,"Unable to connect to FTP server: %1",true));
        db.add(new MAppMsg(UNABLE_SAVE_WEBSITE,"Unable to save Website: %1",true));
        db.add(new MAppMsg(UNABLE_DELETE_WEBSITE,"Unable to delete Website: %1",true));
        db.add(new MAppMsg(UNABLE_UPLOAD_WEBSITE,"Unable to upload Website: %1",true));
        db.add(new MAppMsg(UNABLE_READ_WEBSITE,"Unable to read Website: %1",true));
        // TOO_MANY_COLUMNS, FTP_INFO_REQD and WEBSITE_NOFIELDS take no argument; each states a
        // precondition that must hold before building or uploading.
        db.add(new MAppMsg(TOO_MANY_COLUMNS,"Number of columns greater than photos",true));
        db.add(new MAppMsg(FTP_INFO_REQD,"Upload requires FTP user information",true));
        db.add(new MAppMsg(WEBSITE_NOFIELDS,"Website has no fields defined",true));
        db.add(new MAppMsg(INVALID_WEBSITE_FIELD,"Invalid Website field: %1",true));
        
        // Tag messages ---------------------------------------------------
        db.add(new MAppMsg(TAG_ADDED,"Tag added",false));
        // %1 is the tag being deleted. The TAG_DELETED text refers to removal from a photo rather
        // than from a list of tags.
        db.add(new MAppMsg(TAG_DELETE_CONFIRM,"Delete tag %1?",false));
        db.add(new MAppMsg(TAG_DELETED,"Tag deleted from photo",false));
        db.add(new MAppMsg(TAG_MOVED,"Tag moved",false));

        db.add(new MAppMsg(TAG_EMPTY,"Tag must not be empty",false));
        db.add(new MAppMsg(TAG_POS_REQD,"Tag must be positioned on image",true));

        // Each tag failure text takes one %1 with the error detail.
        db.add(new MAppMsg(UNABLE_ADD_TAG,"Unable to add tag: %1",true));
        db.add(new MAppMsg(UNABLE_MOVE_TAG,"Unable to move tag: %1",true));
        db.add(new MAppMsg(UNABLE_DELETE_TAG,"Unable to delete tag: %1",true));

        // Other action messages -------------------------------------------------
        db.add(new MAppMsg(EDIT_CANCELLED,"Edit cancelled",false));
        // Registered under the literal "Shutdown", which equals SHUTDOWN's value, so get(SHUTDOWN)
        // finds this entry. If either string changes without the other, the lookup misses.
        db.add(new MAppMsg("Shutdown","Shutting down...",false));
        db.add(new MAppMsg(BUILDING_SAMPLES,"Building sample albums...",false));
        db.add(new MAppMsg(SLIDESHOW_STARTED,"Slideshow started",false));
        db.add(new MAppMsg(SLIDESHOW_ENDED,"Slideshow ended",false));
        db.add(new MAppMsg(STARTED_EDITOR,"Started editor program: %1",false));
        // %1 is the old file name and %2 the new one.
        db.add(new MAppMsg(RENAMED_FILE,"Renamed file %1 to %2",false));
        db.add(new MAppMsg(COPYING_FILES,"Copying program files",false));
        db.add(new MAppMsg(COPYING_ALBUM,"Copying program: %1",false));
        db.add(new MAppMsg(DATABASE,"Database: %1",false));
        db.add(new MAppMsg(RULE,"Rule: %1",false));
        // VIOLATIONS and IDENTIFIERS both put a count in %1, e.g. 3 gives "3 rule violations" and
        // "Set 3 identifiers".
        db.add(new MAppMsg(VIOLATIONS,"%1 rule violations",false));
        db.add(new MAppMsg(IDENTIFIERS,"Set %1 identifiers",false));
        db.add(new MAppMsg(SAVED,"Saved %1",false));
        db.add(new MAppMsg(EXTDB,"Using external database %1",false));
        // The two values are joined by a bare comma with no space, e.g. "a" and "b" give
        // "Structure update: a,b".
        db.add(new MAppMsg(STRUCT_UPDATE,"Structure update: %1,%2",false));
        // UPDATE_AVAILABLE and NOT_INSTALLED name the program as BPM in fixed text and take no
        // argument.
        db.add(new MAppMsg(UPDATE_AVAILABLE,"A new version of BPM is available",false));

        // FOLDER_EMPTY, EXIF_FORMAT, NO_EDITOR and NO_MEMORY take no argument; the rest of this
        // block takes one %1.
        db.add(new MAppMsg(FOLDER_EMPTY,"Folder is empty",true));
        db.add(new MAppMsg(EXIF_FORMAT,"EXIF format is tag=value",true));
        db.add(new MAppMsg(FILE_EXISTS,"File %1 already exists",true));
        db.add(new MAppMsg(UNABLE_PARSE_RULE,"Unable to parse rule: %1",true));
        db.add(new MAppMsg(NO_EDITOR,"No photo editor program defined",true));
        db.add(new MAppMsg(UNCAUGHT_XCP,"Uncaught exception: %1",true));
        db.add(new MAppMsg(NO_HELP,"Unable to display help: %1",true));
        db.add(new MAppMsg(NO_MEMORY,"Out of memory",true));
        db.add(new MAppMsg(UNABLE_READ_EXIF,"Unable to read EXIF: %1",true));
        db.add(new MAppMsg(UNABLE_WRITE_EXIF,"Unable to write EXIF: %1",true));
        db.add(new MAppMsg(UNABLE_SAVE_FILE,"Unable to save file: %1",true));
        db.add(new MAppMsg(UNABLE_READ_FILE,"Unable to read file: %1",true));
        db.add(new MAppMsg(NO_FIELD,"Field not found: %1",true));
        db.add(new MAppMsg(EMPTY_FIELD,"Field has no value: %1",true));
        db.add(new MAppMsg(NO_FOLDER,"Folder not found: %1",true));
        db.add(new MAppMsg(SYNCHRONIZATION,"Synchronization error: %1",true));

        // Pairs with NO_EDITOR: that text covers no editor being defined, while this one reports
        // that a defined editor failed to start, with the detail as %1.
        db.add(new MAppMsg(EDITOR_ERROR,"Unable to start photo editor program: %1",true));
        db.add(new MAppMsg(UNABLE_SETUP_WEBFIELDS,"Unable to setup Web page fields: %1",true));
        db.add(new MAppMsg(SAVED_PREFS,"Saved preferences",true));
        db.add(new MAppMsg(UNABLE_SAVE_PREFS,"Unable to save preferences: %1",true));
        db.add(new MAppMsg(UNABLE_READ_PREFS,"Unable to read preferences: %1",true));

        db.add(new MAppMsg(NOT_INSTALLED,"BPM is not installed",true));
        db.add(new MAppMsg(UNABLE_READ_VERSION,"Unable to read version file: %1",true));
        db.add(new MAppMsg(SHUTDOWN_ERROR,"Shutdown error: %1",true));

        // Reached only if every add completed. The static block then stores the result in Db for
        // get.
        return db;
    }
}
