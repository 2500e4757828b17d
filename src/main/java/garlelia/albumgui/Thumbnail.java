package garlelia.albumgui;

import dialog.ConfirmDialog;

import filedialog.FileChooser;
import filedialog.FileChooserFilter;
import filedialog.FilePopupObject;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import mlib.MAppMsg;

import evnovia.ThumbnailImage;

import garlelia.albumsgui.AlbumsPanel;
import garlelia.albumsgui.DbInfoLabel;
import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.db.Query;
import garlelia.gui.BpmMsgs;
import garlelia.gui.Main;

import popup.PopupObject;
import popup.PopupPanel;

import swing.StatusBox;

import utilt.BinnedDb;
import utilt.Utility;

/**
 * This class represents a thumbnail for the ThumbnailPanel.
 */

public class Thumbnail implements PopupObject
{
	private PicDisplay iPicDisp = null; // the PicDisplay object this represents.
	
	/**
	 * Shared placeholder image, compared by identity in hasImage() to tell whether a picture has a
	 * real thumbnail.
	 */
	public static ThumbnailImage DefaultThumbnail = null; // used when there's no thumb image.
	
	// menu labels.
	private static final String OPEN = "Open";
	private static final String DELETE = "Delete";
	private static final String INFO = "Show Info.";
	private static final String EXIF = "Show EXIF";
	private static final String PRINT = "Print";
	private static final String MOVE = "Move";
	private static final String EDIT = "Edit";
	/**
	 * One popup menu is shared by all thumbnails; menu() re-enables its items for the thumbnail
	 * showing it.
	 */
	private static JPopupMenu ThumbMenu = null; // menu used for thumbnails.
	private static JMenuItem DeleteItem = null; // used to enable/disable the Delete menu item.
	private static JMenuItem EditItem = null; // used to enable/disable the Edit menu item.
	private static JMenuItem OpenItem = null;  // used to enable/disable the open menu item.
	private static JMenuItem ExifItem = null; // used to enable/disable the exif menu item.
	private static JMenuItem MoveItem = null; // used to enable/disable the Move menu item.
	private static ImageIcon MissingIcon = null; // The icon that represents a picture not found.
	/**
	 * Remembers the parent of the last folder moved to, so the next folder chooser opens there.
	 */
	private static String MoveDir = null; // directory to start in when moving so the user doesn't have to start at the root each time.
	
	/**
	 * Custom FileChooserFilter used when moving files.
	 */ 
	private static class FolderFilter extends FileChooserFilter
	{
		public FolderFilter()
		{
			super(null, true, true, "folders");
		}
		
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	}
	
	/**
	 * Move files to other folders
	 */
	private class MoveHandler implements FileChooser.Listener
	{
		/**
		 * Moves the picture by copying it and then deleting the source; the database path is
		 * updated only after the copy succeeds. If the delete fails, the copy remains and the
		 * database still points to the new file.
		 */
		public void selected(FileChooser.Event event)
		{
			if (event.selections().size() > 0)
			{
				// Holds the database lock so this move does not interleave with thumbnail rebuilds
				// or other database updates.
				synchronized (Database.singleton())
				{
					FilePopupObject selection = event.selections().getFirst();
					PicInfo info = iPicDisp.info();
					// Runs before the file is copied, so data from the picture is taken from the
					// original file.
					info.assignFromBpmExifTag();
					File picFile = new File(info.picPathname());
					File newFile = new File(selection.getName() + File.separator + picFile.getName());
					try
					{
						// Move the file to the new folder.
						if (!picFile.getCanonicalFile().equals(newFile.getCanonicalFile()))
						{
							Utility.copyFile(picFile, newFile);
							picFile.delete(); // delete original file.
						}
						
						// Change the pathname in the PicInfo and update it in the db.
						info.setPicPathname(newFile.getAbsolutePath());
						BinnedDb infosDb = Database.singleton().infosDb();
						infosDb.put(info, true);
						
						MAppMsg msg = BpmMsgs.get("moved_photo");
						String text = msg.format(picFile.getName());
						StatusBox.singleton().showMsg(text, false);
						File file = new File(selection.getName());	
						// Stores the parent of the chosen folder, not the folder itself, so the
						// next chooser shows the sibling folders.
						MoveDir = file.getParentFile().getAbsolutePath();
					}
					catch (Exception xcp)
					{
						MAppMsg msg = BpmMsgs.get("unable_move_photo");
						String text = msg.format(Utility.xcpMsg(xcp));
						StatusBox.singleton().showMsg(text, true);
					}
				}
			}	
			
		}
		
		public void message(FileChooser.Event event)
		{
			// do nothing..
		}
	}
	
	/**
	 * Creates the shared menu and icons on the first call only; later calls do nothing. Needs
	 * Main's icon manager to be available.
	 */
	private static void setup()
	{
		// Setup the popup menu used for thumbnails. This is done once only.
		if (ThumbMenu == null)
		{
			ThumbMenu = new JPopupMenu();
			
			JMenuItem item = null;
			
			item = OpenItem = new JMenuItem(OPEN);
			item.setActionCommand(OPEN);
			ThumbMenu.add(item);

			item = DeleteItem = new JMenuItem(DELETE);
			item.setActionCommand(DELETE);
			ThumbMenu.add(item);
			
			item = new JMenuItem(INFO);
			item.setActionCommand(INFO);
			ThumbMenu.add(item);
			
			item = ExifItem = new JMenuItem(EXIF);
			item.setActionCommand(EXIF);
			ThumbMenu.add(item);
			
			item = new JMenuItem(PRINT);
			item.setActionCommand(PRINT);
			ThumbMenu.add(item);
			
			item = MoveItem = new JMenuItem(MOVE);
			item.setActionCommand(MOVE);
			ThumbMenu.add(item);
			
			item = EditItem = new JMenuItem(EDIT);
			item.setActionCommand(EDIT);
			ThumbMenu.add(item);
			
			MissingIcon = Main.singleton().iconMgr().icon("missing");
			DefaultThumbnail = new ThumbnailImage(Main.singleton().iconMgr().icon("missing"));
		}
	}
	
	public Thumbnail(PicDisplay disp)
	{
		iPicDisp = disp;
	}
	
	/**
	 * PopupObject Interface
	 */
	public void handleEvent(PopupPanel panel, boolean doubleClicked, String menuCmd)
	{
		// A double-click always opens the picture. Any command not listed falls through to Edit,
		// so a new menu item must be added to this chain.
		if (doubleClicked)
			handleOpen();
		else if (menuCmd.equals(DELETE))
			handleDelete();
		else if (menuCmd.equals(OPEN))
			handleOpen();
		else if (menuCmd.equals(INFO))
			handleInfo();
		else if (menuCmd.equals(EXIF))
			handleExif();
		else if (menuCmd.equals(PRINT))
			handlePrint();
		else if (menuCmd.equals(MOVE))
			handleMove();
		else
			handleEdit();
	}
	
	/**
	 * PopupObject Interface
	 */
	public Icon thumb()
	{
		Icon icon = iPicDisp.thumb();
		if (icon == null)
			icon = MissingIcon; // missing icon.
		return icon;
	}
	
	/**
	 * PopupObject interface
	 */
	public String label()
	{
		String label = iPicDisp.info().dateStr();
		// Pictures without a date get an empty label instead of the text "no date".
		if (label.equals("no date"))
			label = ""; // don't display "no date" on the thumbnails.
		return label;
	}
	
	/**
	 * PopupObject interface
	 */
	public String id()
	{
		return iPicDisp.info().fileName();
	}
	
	/**
	 * PopupObject interface
	 * Obtain the shared pop-up menu with its items enabled or disabled for this thumbnail.
	 */
	public JPopupMenu menu()
	{
		setup();
		
		boolean enable = true;
		DeleteItem.setEnabled(enable);
		
		// Enable/disable the Edit item based on whether a default editor is set up.
		ProgPreferences curPref = ProgPreferences.singleton();
		if (EditItem != null)
		{
			// Edit is enabled only when an editor program is set. handleEdit() checks this again
			// after trimming, because a path of blanks passes this length test.
			enable = curPref.editorProg().length() > 0;
			EditItem.setEnabled(enable);
		}
		
		OpenItem.setEnabled(true);
		// Enable or disable the EXIF menu item depending on whether this is JPEG file.
		String path = iPicDisp.info().picPathname().toLowerCase();
		// The check is case-insensitive because the path is lowercased, but only ".jpg" enables
		// EXIF, not ".jpeg".
		if (path.endsWith(".jpg"))
			ExifItem.setEnabled(true);
		else
			ExifItem.setEnabled(false);
		
		return ThumbMenu;
	}
	
	public PicDisplay picDisp()
	{
		return iPicDisp;
	}

	public String toString()
	{
		ThumbnailImage image = iPicDisp.thumb();
		String str = iPicDisp.info() + ", " + image.getIconWidth() + ", " + image.getIconHeight();
		return str;
	}
	
	// PopupObject interface.
	public int compareTo(PopupObject obj)
	{
		int result = 0; // equality.
		
		if (obj != this)
		{
			result = -1; // inequality.
			if (obj != null && obj.getClass() == Thumbnail.class)
			{
				Thumbnail thumb = (Thumbnail)obj;
				result = id().compareToIgnoreCase(thumb.id());
			}
		}
		
		return result;
	}
	public boolean equalTo(Object obj)
	{
		// Throws ClassCastException if obj is not a Thumbnail, and returns true for null because
		// compareTo(null) returns -1... and that is not zero, so null gives false.
		if (compareTo((Thumbnail)obj) == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Open the picture associated with this thumbnail.
	 */
	public void handleOpen()
	{
		if (hasImage())
		{
			try
			{
				PicturePanel.singleton().showPic(iPicDisp, 1.0);
			}
			catch (Exception xcp)
			{
			}
		}
	}
	
	/**
	 * Delete the picture associated with this thumbnail.
	 */
	private void handleDelete()
	{
		// Confirm the deletion.
		MAppMsg msg = BpmMsgs.get("delete_photo?");
		ProgPreferences pref = ProgPreferences.singleton();
		ImageIcon icon = Main.singleton().iconMgr().icon("confirmation");
		ConfirmDialog confirmDialog = new ConfirmDialog(Main.singleton(),
				"Delete Confirmation", msg.format(), icon);
		confirmDialog.setFont(pref.menuFont());
		confirmDialog.center(0.4, 0.15);
		confirmDialog.setResizable(true);
		if (confirmDialog.display())
		{
			try
			{
				// The current album is read before deletion so its cover thumbnail can be reset
				// afterwards.
				Query curAlbum = AlbumSelectionBox.singleton().getCurAlbum();
				// Now delete the picture from the database.
				Database.singleton().deletePic(iPicDisp.info(), true);
				msg = BpmMsgs.get("deleted_photo");
				StatusBox.singleton().showMsg(msg.format(), msg.isError());
				DbInfoLabel.singleton().show();
				
				// Delete the picture from the panel.
				AlbumPanel panel = AlbumPanel.singleton();
				panel.clearPic();
				AlbumBar.singleton().enableZoom(false); // disable the zoom button.
				// Remove the thumbnail from the ThumbnailPanel.
				ThumbnailPanel.singleton().remove(this);
				ThumbnailPanel.singleton().clearSelectedItems();
				AlbumBar.singleton().enableNextPrevPic(false); // turn off next/prev buttons.
				// The album cover becomes the first remaining picture, or none if the album is now
				// empty.
				Collection<PicInfo> infos = Database.singleton().selectPicInfos(curAlbum);
				if (infos.size() == 0)
					curAlbum.setupThumb(null);
				else
				{
					Iterator<PicInfo> iter = infos.iterator();
					curAlbum.setupThumb(iter.next());
				}
				AlbumsPanel.singleton().showAlbums(false);
			}
			catch (Exception xcp)
			{
				msg = BpmMsgs.get("unable_delete_photo");
				StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
			}
		}
	}
	
	/**
	 * Show the Information dialog for this thumbnail.
	 */
	private void handleInfo()
	{
		if (hasImage())
		{
			ThumbInfoDialog dialog = new ThumbInfoDialog(Main.singleton(), iPicDisp.info());
			dialog.setTitle("Photo Information");
			dialog.center(ThumbInfoDialog.horzFrac(), ThumbInfoDialog.vertFrac());
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Show the EXIF dialog for this thumbnail.
	 */
	private void handleExif()
	{
		if (hasImage())
		{
			try
			{
				ExifInfoDialog dialog = new ExifInfoDialog(Main.singleton(), iPicDisp.info());
				dialog.setTitle("EXIF Information");
				dialog.center(ExifInfoDialog.horzFrac(), ExifInfoDialog.vertFrac());
				dialog.setVisible(true);
			}
			catch (Exception xcp)
			{
				MAppMsg msg = BpmMsgs.get("unable_read_exif");
				StatusBox.singleton().showMsg(msg.format("none found"), msg.isError());
			}
		}
	}
	
	/**
	 * Edit this thumbnail's picture using the editor program
	 * assigned in the preferences.
	 */
	private void handleEdit()
	{
		if (hasImage())
		{
			ProgPreferences curPref = ProgPreferences.singleton();
			String progPath = curPref.editorProg();
			if (progPath.trim().length() == 0)
			{
				MAppMsg msg = BpmMsgs.get("no_editor");
				StatusBox.singleton().showMsg(msg.format(), true);
			}
			else
			{
				String pathname = iPicDisp.info().picPathname();
				// The editor path and picture path are passed as separate arguments, so paths that
				// contain spaces stay whole.
				String[] cmd = new String[] {progPath, pathname};
				try
				{
					MAppMsg msg = BpmMsgs.get("started_editor");
					File file = new File(progPath);
					StatusBox.singleton().showMsg(msg.format(file.getName()), msg.isError());
					Runtime.getRuntime().exec(cmd);
				}
				catch (Exception xcp)
				{
					MAppMsg msg = BpmMsgs.get("editor_error");
					StatusBox.singleton().queueShowMsg(msg.format(Utility.xcpMsg(xcp)), msg.isError());
				}
			}
		}
	}
	
	/**
	 * Print the thumbnail image.
	 */
	private void handlePrint()
	{
		if (hasImage())
		{
			// Print asynchronously so the display isn't locked up while printing.
			LinkedList<PicInfo> picInfos = new LinkedList<PicInfo>();
			picInfos.add(iPicDisp.info());
			ProgPreferences pref = ProgPreferences.singleton();
			ImagePrinter printer = new ImagePrinter(picInfos, pref.printInfoSizePc());
			printer.setName("BPM Printer");
			printer.start();
		}
	}
	
	private void handleMove()
	{
		if (hasImage())
		{
			// Select a folder to move the picture to.
			ProgPreferences pref = ProgPreferences.singleton();
			FileChooser chooser = new FileChooser(pref,
					new FolderFilter(),
					false,
					false,
					false,
					Main.singleton(),
					"Folder Selection",
					true,
					false);
			chooser.center(0.7, 0.7);
			chooser.setFont(pref.menuFont());
			chooser.addListener(new MoveHandler());
			chooser.setTitle("Select Folder");
			chooser.setMultipleSelect(false);
			
			// See if there is an existing move folder.
			if (MoveDir != null)
				chooser.setCurDir(MoveDir);
			chooser.setVisible(true);
		}
	}
	
	/**
	 * Determine whether there is an image for the thumbnail.
	 * If not display a photo not found message.
	 * @return true if there is an image for the thumbnail.
	 */
	private boolean hasImage()
	{
		// Identity comparison against the shared placeholder; a thumbnail that is a different
		// object counts as a real image.
		boolean has = iPicDisp.info().thumbnail() != DefaultThumbnail;
		if (!has)
		{
			MAppMsg msg = BpmMsgs.get("photo_not_found");
			StatusBox.singleton().queueShowMsg(msg.format(iPicDisp.info().fileName()), true);
		}
		return has;
	}
}
