package com.velsavia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu of the images opened most recently, kept in the user's preferences and shared by all
 * viewers. Choosing an item loads that image into the viewer that owns the menu.
 */
public class RecentImagesMenu extends JMenu
{
	/**
	 * The largest number of images remembered.
	 */
	private static final int MAX_IMAGES = 10;

	/**
	 * The preferences node of the list.
	 */
	private static final String NODE = "/com/velsavia/util/RecentImagesMenu";

	/**
	 * Creates the menu; its items are made from the list each time it is opened.
	 *
	 * @param owner the viewer into which a chosen image is loaded.
	 */
	public RecentImagesMenu(CanLoadImage owner)
	{
		super("Open recent");
		this.setToolTipText("Open an image that was opened recently");
		this.addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				// The list lives in preferences shared by all viewers, so the items are rebuilt at
				// each opening to show images added by any viewer since the menu was last shown.
				RecentImagesMenu.this.fill(owner);
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});
	}

	/**
	 * Makes the menu's items from the list.
	 *
	 * @param owner the viewer into which a chosen image is loaded.
	 */
	private void fill(CanLoadImage owner)
	{
		// Needed because fill runs at every opening; without it each opening would add a second
		// copy of every item.
		this.removeAll();
		List<String> paths = getPaths();
		for (String path : paths)
		{
			JMenuItem item = new JMenuItem(new File(path).getName());
			item.setToolTipText(path);
			item.addActionListener(e -> {
				try
				{
					// Each item's listener holds its own path, so choosing an item loads that file
					// even if the list has changed since the menu was filled.
					new ImageLoaderWorker(owner, new File(path)).execute();
				}
				catch (CancelledException ex)
				{
					owner.showStatus("image load cancelled");
				}
			});
			this.add(item);
		}
		if (paths.isEmpty())
		{
			JMenuItem none = new JMenuItem("(none)");
			none.setEnabled(false);
			this.add(none);
		}
	}

	/**
	 * Gets the remembered image paths, most recent first.
	 *
	 * @return the paths.
	 */
	static synchronized List<String> getPaths()
	{
		Preferences prefs = Preferences.userRoot().node(NODE);
		List<String> paths = new ArrayList<>();
		// Only the keys image0 to image9 are read; a missing key is skipped, so the result may be
		// shorter than MAX_IMAGES.
		for (int i = 0; i < MAX_IMAGES; i++)
		{
			String path = prefs.get("image" + i, null);
			if (path != null)
				paths.add(path);
		}
		return paths;
	}

	/**
	 * Stores the remembered image paths.
	 *
	 * @param paths the paths, most recent first.
	 */
	private static void putPaths(List<String> paths)
	{
		Preferences prefs = Preferences.userRoot().node(NODE);
		for (int i = 0; i < MAX_IMAGES; i++)
		{
			// Keys past the end of the list are removed, so storing a shorter list leaves no paths
			// behind from an earlier, longer one.
			if (i < paths.size())
				prefs.put("image" + i, paths.get(i));
			else
				prefs.remove("image" + i);
		}
	}

	/**
	 * Puts an image at the top of the list.
	 *
	 * @param file the image file.
	 */
	public static synchronized void addMenu(File file)
	{
		List<String> paths = getPaths();
		String path = file.getAbsolutePath();
		// The path is removed first so that an image opened again moves to the top instead of
		// appearing twice; paths match only as equal absolute path strings.
		paths.remove(path);
		paths.add(0, path);
		// Drops the oldest paths, so at most MAX_IMAGES are stored.
		while (paths.size() > MAX_IMAGES)
			paths.remove(paths.size() - 1);
		putPaths(paths);
	}

	/**
	 * Takes an image off the list.
	 *
	 * @param file the image file, or null (nothing is done).
	 */
	public static synchronized void removeMenu(File file)
	{
		if (file == null)
			return;
		List<String> paths = getPaths();
		// Preferences are written only if the path was in the list.
		if (paths.remove(file.getAbsolutePath()))
			putPaths(paths);
	}
}
