package garlelia.albumgui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

import garlelia.db.Database;
import garlelia.db.PicInfo;
import garlelia.db.ProgPreferences;
import garlelia.gui.CustomPopupPanel;

import popup.PopupObject;

public class ThumbnailPanel extends CustomPopupPanel
{
	private LinkedList<Thumbnail> iThumbs = new LinkedList<Thumbnail>();
	private static ThumbnailPanel Singleton = null;

	public static ThumbnailPanel singleton()
	{
		if (Singleton == null)
			Singleton = new ThumbnailPanel();
		return Singleton;
	}

	// Inner class.
	private class ShowThumbsThread extends Thread
	{
		private boolean iSetFirst = true;
		public ShowThumbsThread(boolean setFirst)
		{
			iSetFirst = setFirst;
		}

		public void run()
		{
			// Takes the database lock so the list is not rebuilt while a move holds the lock.
			synchronized (Database.singleton())
			{
				// Get currently selected items.
				LinkedList<PopupObject> sels = selections();
				synchronized (ThumbnailPanel.this)
				{
				// Remove the items from the panel.
				removeAll();
				// Now add them to the laid out panel.
				Iterator<Thumbnail> iter = iThumbs.iterator();
				while (iter.hasNext())
				{
					Thumbnail thumb = iter.next();
					add(thumb, true, false);
				}
				
				showItems(); // show items now all have been added.
				}
				// Select the first item if requested, otherwise restore the previous selection.
				if (iSetFirst && numItems() > 0)
					selectFirstItem();
				else if (sels.size() > 0)
				{
					Thumbnail thumb = (Thumbnail)(sels.getFirst());
					if (thumb != null)
						selectItem(thumb.id());
				}	
			}
		}
	}

	private ThumbnailPanel()
	{
		super();
		// Setup some of the parameters for the class.
		{
			Toolkit tKit = Toolkit.getDefaultToolkit();
			Dimension screen = tKit.getScreenSize();
			setComparator(null);
			setLabelFont(ProgPreferences.singleton().menuFont());
			setMenuFont(ProgPreferences.singleton().menuFont());
			
			// Preferred width is a quarter of the screen, rounded. Example: 1920 * 0.25 + 0.5
			// gives 480.
			int prefWidth = (int)((double)(screen.width) * 0.25 + 0.5);
			setPreferredSize(new Dimension(prefWidth, screen.height));
			setSelectionColor(ProgPreferences.singleton().selectionColor());
			this.setMinimumSize(new Dimension(screen.width / 10, 50));
		}

		enablePopupMenus(true);
		enableSelection(true);
		// Sets the static instance here so singleton() returns this object even when the
		// constructor is called through it.
		Singleton = this;
	}

	/**
	 * Add a PicDisplay to the list of items to be shown as thumbnails.
	 * The display is not refreshed; call showThumbs() afterwards.
	 * @param disp the PicDisplay object.
	 */
	public synchronized void addPic(PicDisplay disp)
	{
		Thumbnail tnail = new Thumbnail(disp);
		iThumbs.add(tnail);
	}

	/**
	 * Convenience method to add many PicDisplay objects to the panel.
	 * @param picDisps the PicDisplay objects to add.
	 */
	public synchronized void addPics(LinkedList<PicDisplay> picDisps)
	{
		Iterator<PicDisplay> iter = picDisps.iterator();
		while (iter.hasNext())
		{
			PicDisplay disp = iter.next();
			Thumbnail tnail = new Thumbnail(disp);
			iThumbs.add(tnail);
		}
		showThumbs(false);
	}

	/**
	 * Return the first thumbnail in the list of thumbnails.
	 * @return the first thumbnail or null if none.
	 */
	public synchronized Thumbnail firstThumb()
	{
		Thumbnail tnail = null;
		if (iThumbs.size() > 0)
			tnail = iThumbs.getFirst();
		return tnail;
	}
	
	/**
	 * Delete a collection of PicInfo objects from the panel.
	 * @param picInfos the collection of PicInfo objects to delete from the display.
	 */
	public synchronized void deletePics(Collection<PicInfo> picInfos)
	{
		Iterator<Thumbnail> thumbs = iThumbs.iterator();
		while (thumbs.hasNext())
		{
			Thumbnail thumb = thumbs.next();
			Iterator<PicInfo> infos = picInfos.iterator();
			boolean deleted = false;
			for (; !deleted && infos.hasNext();)
			{
				PicInfo info = infos.next();
				// Matches by object identity, so only the exact PicInfo instances shown are
				// removed, not equal copies.
				if (thumb.picDisp().info() == info)
				{
					thumbs.remove(); // remove this item.
					deleted = true;
				}
			}
		}
		showThumbs(false);
	}
	
	/**
	 * Obtain the number of thumbnails in the list.
	 * @return the number of thumbnails.
	 */
	public synchronized int numThumbs()
	{
		return iThumbs.size();
	}
	
	public synchronized void clear()
	{
		removeAll();
		iThumbs.clear();
		showItems();
	}

	/**
	 * Handle the panel menu item selection.
	 * Only the thumbnail popup menus are handled, by the thumbnails themselves.
	 * @param menuCmd the menu command label.
	 */
	public void handleMenu(String menuCmd)
	{
	}

	/**
	 * Callback to obtain the panel popup menu.
	 * @return null (no panel popup menu desired).
	 */
	public JPopupMenu panelMenu()
	{
		return null;
	}

	/**
	 * Remove a specific Thumbnail from the list of Thumbnail objects.
	 * @param tnail contains PicDisp object of the Thumbnail to
	 *        remove from the list.
	 * @return the number of thumbnails remaining.
	 */
	public synchronized int remove(Thumbnail tnail)
	{
		// Work on a copy of the list, matching by picture pathname.
		LinkedList<Thumbnail> work = new LinkedList<Thumbnail>();
		work.addAll(iThumbs);
		String path = tnail.picDisp().info().picPathname();
		Iterator<Thumbnail> iter = work.iterator();
		boolean deleted = false;
		while (!deleted && iter.hasNext())
		{
			Thumbnail thumb = iter.next();
			String tPath = thumb.picDisp().info().picPathname();
			deleted = path.equals(tPath); // only the first match is removed.
			if (deleted)
				work.remove(thumb);
		}
		// Now move the work list back to the thumbs.
		iThumbs.clear();
		iThumbs.addAll(work);
		showThumbs(false);
		return iThumbs.size();
	}

	/**
	 * Rebuild the displayed thumbnails from the list, asynchronously on the event queue.
	 * @param setFirst if true then select the first thumbnail in the list,
	 * otherwise keep the previous selection.
	 */
	public void showThumbs(boolean setFirst)
	{
		ShowThumbsThread thread = new ShowThumbsThread(setFirst);
		EventQueue.invokeLater(thread);
	}
}
