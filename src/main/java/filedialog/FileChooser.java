package filedialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import dialog.CenteredDialog;
import dialog.DialogEvent;

import evnovia.Preferences;

/**
 * The file and folder picker: lists the entries of a folder that the filter accepts (folders
 * first), lets the user move up and down folders, and on OK tells the listeners what was
 * selected. Double-clicking a folder opens it; double-clicking a file selects it. With nothing
 * selected, OK picks the current folder if folders are being chosen (dirSelect, or a dirsOnly
 * filter). Cancel or closing the window reports an empty selection.
 */
public class FileChooser extends CenteredDialog
{
	/** Receives the chooser's results and messages. */
	public interface Listener
	{
		/** The user finished; event.selections() is empty if he cancelled. */
		void selected(Event event);

		/** A message for the user, in event.msg(). */
		void message(Event event);
	}

	/** What a FileChooser reports. */
	public static class Event extends EventObject
	{
		private LinkedList<FilePopupObject> iSelections = null;
		private String iMsg = "";
		private static final long serialVersionUID = 1L;

		public Event(FileChooser source, LinkedList<FilePopupObject> selections, String msg)
		{
			super(source);
			iSelections = selections;
			iMsg = msg;
		}

		/** @return the chosen files and folders (full paths), in list order. */
		public LinkedList<FilePopupObject> selections() {return iSelections;}

		public String msg() {return iMsg;}
	}

	private FileChooserFilter iFilter     = null;
	private boolean           iDirSelect  = false;
	private boolean           iShowThumbs = false;
	private boolean           iShowHidden = false;
	private int               iThumbSize  = 100;
	private File              iCurDir     = null;
	/**
	 * Set by finish, so OK, Cancel, a double-click and closing the window report at most once
	 * together.
	 */
	private boolean           iDone       = false;
	private LinkedList<Listener> iListeners = new LinkedList<Listener>();

	/** Thumbnails by full path, filled by a background loader. */
	private Map<String, Icon> iThumbs     = new ConcurrentHashMap<String, Icon>();
	/** Bumped on every listing so a stale thumbnail loader stops. */
	private volatile int      iGeneration = 0;
	/**
	 * Built once from the installed ImageIO readers; isImage is synchronized because loader
	 * threads call it.
	 */
	private static Set<String> ImageSuffixes = null;

	private DefaultListModel<FilePopupObject> iModel = new DefaultListModel<FilePopupObject>();
	private JList<FilePopupObject> jList     = new JList<FilePopupObject>(iModel);
	private JTextField             jPath     = new JTextField();
	private JButton                jUp       = new JButton("Up");
	private JButton                jHome     = new JButton("Home");
	private JLabel                 jDesc     = new JLabel();

	/**
	 * @param pref colors and font
	 * @param filter decides what is listed
	 * @param multipleSelect allow several entries to be selected
	 * @param dirSelect OK with nothing selected picks the current folder
	 * @param showThumbs show picture files as thumbnails
	 * @param owner owner window
	 * @param modal block the owner while open
	 */
	public FileChooser(Preferences pref, FileChooserFilter filter, boolean multipleSelect,
			boolean dirSelect, boolean showThumbs, Frame owner, boolean modal)
	{
		this(pref, filter, multipleSelect, dirSelect, showThumbs, owner, "Select", modal, false);
	}

	/**
	 * As the 7-argument form, plus:
	 * @param title window title
	 * @param showHidden also list hidden files and folders
	 */
	public FileChooser(Preferences pref, FileChooserFilter filter, boolean multipleSelect,
			boolean dirSelect, boolean showThumbs, Frame owner, String title, boolean modal,
			boolean showHidden)
	{
		super(owner, title, modal);
		iFilter = filter;
		iDirSelect = dirSelect;
		iShowThumbs = showThumbs;
		iShowHidden = showHidden;

		setMultipleSelect(multipleSelect);
		jList.setCellRenderer(new Renderer());
		jList.addMouseListener(new ClickHandler());
		// filter must not be null; it is used here and on every listing.
		jDesc.setText(filter.getDescription());
		jUp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// iCurDir is set by the listing at the end of the constructor.
				File parent = iCurDir.getParentFile();
				if (parent != null)
					showDir(parent);
			}
		});
		jHome.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				showDir(new File(System.getProperty("user.home")));
			}
		});
		jPath.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				setCurDir(jPath.getText().trim());
			}
		});
		if (pref != null)
		{
			jList.setBackground(pref.entryBackColor());
			jList.setForeground(pref.entryForeColor());
			jPath.setBackground(pref.entryBackColor());
			jPath.setForeground(pref.entryForeColor());
		}

		JPanel top = new JPanel(new BorderLayout(4, 4));
		JPanel buttons = new JPanel();
		buttons.add(jUp);
		buttons.add(jHome);
		top.add(buttons, BorderLayout.WEST);
		top.add(jPath, BorderLayout.CENTER);
		top.add(jDesc, BorderLayout.EAST);
		JPanel client = new JPanel(new BorderLayout(4, 4));
		client.add(top, BorderLayout.NORTH);
		client.add(new JScrollPane(jList), BorderLayout.CENTER);
		addClientPanel(client);
		setFocusComp(jList);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				// Closing the window counts as Cancel.
				finish(new LinkedList<FilePopupObject>());
			}
		});

		// After this iCurDir is never null, even if home cannot be read (see showDir).
		showDir(new File(System.getProperty("user.home")));
	}

	/** Adds a listener for the result and messages. */
	public void addListener(Listener lis) {iListeners.add(lis);}

	/** Allows one or several entries to be selected. */
	public void setMultipleSelect(boolean multiple)
	{
		jList.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
				: ListSelectionModel.SINGLE_SELECTION);
	}

	/** Shows the folder path (a file's folder if path is a file); reports a message if there is none. */
	public void setCurDir(String path)
	{
		File dir = new File(path);
		// A bare relative file name has no parent, hence the null check below.
		if (dir.isFile())
			dir = dir.getParentFile();
		if (dir != null && dir.isDirectory())
			showDir(dir);
		else
		{
			// Puts the current folder back into the path field.
			jPath.setText(iCurDir.getPath());
			message("No such folder: " + path);
		}
	}

	/** Sets the thumbnail size in pixels (used when showing thumbnails). */
	public void setThumbSize(int size)
	{
		// Non-positive and unchanged sizes are ignored; a change relists to redo cells and
		// thumbnails.
		if (size > 0 && size != iThumbSize)
		{
			iThumbSize = size;
			if (iShowThumbs && iCurDir != null)
				showDir(iCurDir);
		}
	}

	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		if (jList == null)
			return;              // called by the super constructors
		jList.setFont(font);
		jPath.setFont(font);
		jUp.setFont(font);
		jHome.setFont(font);
		jDesc.setFont(font);
	}

	//----------- Override CenteredDialog ---------

	/** OK: reports the selected entries (or the current folder, see class comment). */
	@Override
	public void accept(DialogEvent event)
	{
		// In list index order, which is the sorted listing order.
		LinkedList<FilePopupObject> selections = new LinkedList<FilePopupObject>(jList.getSelectedValuesList());
		// A dirsOnly filter selects folders too, so it also falls back to the current folder.
		if (selections.isEmpty() && (iDirSelect || iFilter.isDirsOnly()))
			selections.add(new FilePopupObject(iCurDir));
		if (selections.isEmpty())
			message("Nothing selected");
		else
			finish(selections);
	}

	/** Cancel: reports an empty selection. */
	@Override
	public void cancel(DialogEvent event)
	{
		finish(new LinkedList<FilePopupObject>());
	}

	@Override
	public void custom(int buttonID, DialogEvent event) { }

	//----------- Private methods ---------

	/** Closes the chooser and tells the listeners, once. */
	private void finish(LinkedList<FilePopupObject> selections)
	{
		if (iDone)
			return;
		iDone = true;
		// Stops a running thumbnail loader.
		iGeneration++;
		dispose();
		Event event = new Event(this, selections, "");
		// A copy, so a listener may add or remove listeners while being told.
		for (Listener lis : new ArrayList<Listener>(iListeners))
			lis.selected(event);
	}

	private void message(String msg)
	{
		Event event = new Event(this, new LinkedList<FilePopupObject>(), msg);
		for (Listener lis : new ArrayList<Listener>(iListeners))
			lis.message(event);
	}

	/** Lists the folder's accepted entries, folders first. */
	private void showDir(File dir)
	{
		// Absolute, so Up can walk the parents to the root; a relative "docs" has no parent.
		dir = dir.getAbsoluteFile();
		// null when the folder can't be read or isn't a folder.
		File[] files = dir.listFiles(iFilter);
		if (files == null)
		{
			message("Unable to read folder: " + dir.getPath());
			// An existing listing stays; only the first call goes on with an empty list, so
			// iCurDir gets set.
			if (iCurDir != null)
				return;
			files = new File[0];
		}
		iCurDir = dir;
		jPath.setText(dir.getPath());
		jUp.setEnabled(dir.getParentFile() != null);

		ArrayList<FilePopupObject> objs = new ArrayList<FilePopupObject>();
		for (File file : files)
			if (iShowHidden || !file.isHidden())
				objs.add(new FilePopupObject(file));
		Collections.sort(objs);
		iModel.clear();
		for (FilePopupObject obj : objs)
			iModel.addElement(obj);

		iThumbs.clear();
		// The loader started for this listing keeps this number; an older loader sees a mismatch
		// and stops.
		int generation = ++iGeneration;
		if (iShowThumbs)
		{
			jList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			// -1 with HORIZONTAL_WRAP fits as many cells per row as the width allows.
			jList.setVisibleRowCount(-1);
			// Room for the label besides the thumbnail: size 100 gives 120 by 124 pixel cells.
			jList.setFixedCellWidth(iThumbSize + 20);
			jList.setFixedCellHeight(iThumbSize + 24);
			startThumbLoader(objs, generation);
		}
		if (!objs.isEmpty())
			jList.ensureIndexIsVisible(0);
	}

	/** Loads thumbnails of the picture files in the background, repainting as they arrive. */
	private void startThumbLoader(final List<FilePopupObject> objs, final int generation)
	{
		// Captured so the whole run uses one size.
		final int size = iThumbSize;
		Thread loader = new Thread("FileChooser thumbnails")
		{
			@Override
			public void run()
			{
				for (FilePopupObject obj : objs)
				{
					if (generation != iGeneration)
						return;
					if (obj.getType() != FilePopupObject.FILE || !isImage(obj.file()))
						continue;
					Icon icon = readThumb(obj.file(), size);
					// Checked again, since the listing may have changed while the image was read.
					if (icon != null && generation == iGeneration)
					{
						iThumbs.put(obj.getName(), icon);
						// Handed to the event dispatch thread, where Swing components are meant to
						// be used.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run() {jList.repaint();}
						});
					}
				}
			}
		};
		// Daemon, so a running loader does not keep the JVM from exiting.
		loader.setDaemon(true);
		loader.start();
	}

	private static synchronized boolean isImage(File file)
	{
		if (ImageSuffixes == null)
		{
			ImageSuffixes = new HashSet<String>();
			for (String suffix : Arrays.asList(ImageIO.getReaderFileSuffixes()))
				ImageSuffixes.add(suffix.toLowerCase());
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name without a dot, or with a suffix no installed reader lists, is not an image; case
		// is ignored, so "a.JPG" counts if "jpg" is listed.
		return (dot >= 0 && ImageSuffixes.contains(name.substring(dot + 1).toLowerCase()));
	}

	/** Reads the image subsampled to about size pixels, or null if it can't be read. */
	private static Icon readThumb(File file, int size)
	{
		Icon icon = null;
		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			// null when no stream provider handles a File.
			if (in == null)
				return null;
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				return null;
			ImageReader reader = readers.next();
			try
			{
				reader.setInput(in, true, true);
				int width = reader.getWidth(0);
				int height = reader.getHeight(0);
				ImageReadParam param = reader.getDefaultReadParam();
				// Subsampled to at least twice the size before the final scaling: 4000x3000 at
				// size 100 gives step 20, read as 200x150, then drawn at 100x75.
				int step = Math.max(1, Math.max(width, height) / (2 * size));
				param.setSourceSubsampling(step, step, 0, 0);
				BufferedImage image = reader.read(0, param);
				double scale = (double)size / Math.max(image.getWidth(), image.getHeight());
				int w = Math.max(1, (int)Math.round(image.getWidth() * scale));
				int h = Math.max(1, (int)Math.round(image.getHeight() * scale));
				BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = thumb.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2.drawImage(image, 0, 0, w, h, null);
				g2.dispose();
				icon = new ImageIcon(thumb);
			}
			finally
			{
				reader.dispose();
			}
		}
		catch (Exception xcp)
		{
			icon = null;          // not readable: listed without a thumbnail
		}
		return icon;
	}

	/** Opens a double-clicked folder, or chooses a double-clicked file. */
	private class ClickHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent evt)
		{
			if (evt.getClickCount() != 2)
				return;
			int index = jList.locationToIndex(evt.getPoint());
			// locationToIndex gives the nearest cell even for a click below the last one, so the
			// cell must contain the point.
			if (index < 0 || !jList.getCellBounds(index, index).contains(evt.getPoint()))
				return;
			FilePopupObject obj = iModel.get(index);
			if (obj.getType() == FilePopupObject.FOLDER)
				showDir(obj.file());
			else
			{
				LinkedList<FilePopupObject> selections = new LinkedList<FilePopupObject>();
				selections.add(obj);
				finish(selections);
			}
		}
	}

	/** Shows the short name with a folder, file or thumbnail icon. */
	private class Renderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index,
				boolean selected, boolean focus)
		{
			// Sets text and colors; only the icon and text placement are changed after.
			super.getListCellRendererComponent(list, value, index, selected, focus);
			FilePopupObject obj = (FilePopupObject)value;
			// Pictures without a loaded thumbnail, and other entries, get the look-and-feel folder
			// or file icon.
			Icon icon = iThumbs.get(obj.getName());
			if (icon == null)
				icon = UIManager.getIcon(obj.getType() == FilePopupObject.FOLDER ? "FileView.directoryIcon" : "FileView.fileIcon");
			setIcon(icon);
			if (iShowThumbs)
			{
				setVerticalTextPosition(SwingConstants.BOTTOM);
				setHorizontalTextPosition(SwingConstants.CENTER);
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			return this;
		}
	}
}
