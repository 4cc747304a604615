package com.velsavia.apps.jim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The set-up the viewer's tests share: a test image written with known pixel values, the master
 * window made as Jim makes it, runs on the event thread, waits, finders of components, and a
 * program run in its own process.
 */
final class ViewerTestSupport
{
	/**
	 * Not to be made: it holds only static helpers.
	 */
	private ViewerTestSupport()
	{
	}

	/** The value of a test image at a voxel. */
	interface Voxels
	{
		double at(int x, int y, int z);
	}

	/** A piece of a test run on the event thread. */
	interface Job
	{
		/**
		 * Unlike Runnable, a Job may throw checked exceptions, which onEdt throws again.
		 */
		void run() throws Exception;
	}

	/** Writes a UNC image of nx x ny x nz voxels of 1 x 1 x 2 mm, of short (GREY) or float (REAL) pixels. */
	static File writeImage(final Path dir, final String name, final UNCPixFormat format, final int nx, final int ny,
						   final int nz, final Voxels voxels) throws Exception
	{
		// The pixels are 1 x 1 x 2 mm, with no native colour scale.
		return writeImage(dir, name, format, nx, ny, nz, 1.0F, 1.0F, null, voxels);
	}

	/** Writes a UNC image with pixels of px x py x 2 mm and its own colour scale (or none). */
	static File writeImage(final Path dir, final String name, final UNCPixFormat format, final int nx, final int ny,
						   final int nz, final float px, final float py, final ColourMapping nativeMapping,
						   final Voxels voxels) throws Exception
	{
		final File file = dir.resolve(name).toFile();
		// The sizes run slowest first, so voxel (x, y, z) sits at (z * ny + y) * nx + x. For 32 x
		// 24, voxel (5, 1, 2) sits at (2 * 24 + 1) * 32 + 5 = 1573.
		final UNCImage image = new UNCImage(file.getPath(), format, 3, new int[]{nz, ny, nx});
		image.setNativeColourMapping(nativeMapping);
		final boolean real = format == UNCPixFormat.REAL;
		final short[] shorts = real ? null : new short[nx * ny * nz];
		final float[] floats = real ? new float[nx * ny * nz] : null;
		for (int z = 0; z < nz; z++)
			for (int y = 0; y < ny; y++)
				for (int x = 0; x < nx; x++)
					if (real)
						floats[(z * ny + y) * nx + x] = (float) voxels.at(x, y, z);
					else
						shorts[(z * ny + y) * nx + x] = (short) voxels.at(x, y, z);
		// The array handed in matches the pixel format: floats for REAL, shorts otherwise.
		image.putPix(real ? floats : shorts);
		image.setPixelXSize(px);
		image.setPixelYSize(py);
		image.setPixelZSize(2.0F);
		image.close();
		return file;
	}

	/** Runs on the event thread and waits; a failure is thrown again here. */
	static void onEdt(final Job job) throws Exception
	{
		// Only Exceptions are caught and thrown again here. An Error, such as a failed assertion,
		// leaves invokeAndWait wrapped in an InvocationTargetException. This must not be called on
		// the event thread, where invokeAndWait throws.
		final Exception[] thrown = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Exception e)
			{
				thrown[0] = e;
			}
		});
		if (thrown[0] != null)
			throw thrown[0];
	}

	/**
	 * Waits (up to 20 s) until a condition holds, read on the event thread between the program's own
	 * tasks there, and fails if it does not.
	 */
	static void await(final BooleanSupplier done, final String what) throws Exception
	{
		final long end = System.currentTimeMillis() + 20000;
		final boolean[] held = new boolean[1];
		// The condition is always read on the event thread, between the program's own tasks there.
		final Job read = () -> held[0] = done.getAsBoolean();
		onEdt(read);
		while (!held[0] && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			onEdt(read);
		}
		// The empty round trip lets the tasks queued before it run before the test goes on.
		onEdt(() -> { });
		assertTrue(held[0], what);
	}

	/**
	 * Makes the master window as Jim makes it (no ROIs copied yet), with the given number of panes,
	 * shows it and opens an image in it.
	 */
	static ViewerFrame openMaster(final int panes, final File image) throws Exception
	{
		// The pane layout is set before the frame is made.
		MainDisplayFrame.setPaneLayout(panes);
		final ViewerFrame[] frame = new ViewerFrame[1];
		onEdt(() -> {
			frame[0] = new ViewerFrame(null);
			Jim.mainFrame = frame[0];
			Jim.setRois(null);
			frame[0].setVisible(true);
		});
		// Opening runs on the test thread, because awaitImage uses onEdt and cannot run on the
		// event thread.
		open(frame[0], image);
		return frame[0];
	}

	/** Opens an image in a display and waits until it is shown. */
	static void open(final MainDisplayFrame display, final File file) throws Exception
	{
		display.openImage(file.getPath());
		awaitImage(display, file.getName());
	}

	/** Waits until a display shows the image of a name. */
	static void awaitImage(final MainDisplayFrame display, final String title) throws Exception
	{
		// All three must hold: the load has ended, an image is there, and its title matches. An
		// image shown before, under another name, does not count.
		await(() -> !display.isLoadInProgress() && display.viewableImage != null && title.equals(display.getImageTitle()),
			  "image " + title + " shown");
		assertEquals(title, display.getImageTitle());
	}

	/** Finds the components of a kind inside a container (and the items of a menu). */
	static <T> List<T> find(final Container c, final Class<T> type, final Predicate<T> test)
	{
		final List<T> found = new ArrayList<T>();
		// A JMenu keeps its items in its popup, so they are reached with getMenuComponents. The
		// search goes depth first, and a container that matches is searched inside too.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
		{
			if (type.isInstance(child) && test.test(type.cast(child)))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(find((Container) child, type, test));
		}
		return found;
	}

	/** Finds the one button of a container with this text or tool tip. */
	static AbstractButton button(final Container c, final String textOrTip)
	{
		final List<AbstractButton> b = find(c, AbstractButton.class,
			x -> textOrTip.equals(x.getText()) || textOrTip.equals(x.getToolTipText()));
		// The test fails unless exactly one button matches, so a text that is not unique is
		// caught.
		assertEquals(1, b.size(), "one button " + textOrTip);
		return b.get(0);
	}

	/** Finds an item of a menu of a menu bar. */
	static JMenuItem menuItem(final JMenuBar bar, final String menu, final String item)
	{
		// Only the direct items of the first menu of that name are searched, not the items of its
		// submenus.
		for (int m = 0; m < bar.getMenuCount(); m++)
			if (menu.equals(bar.getMenu(m).getText()))
				for (Component c : bar.getMenu(m).getMenuComponents())
					if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()))
						return (JMenuItem) c;
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/**
	 * Waits for a showing window that passes a test, and until each thread (but the event thread) that
	 * shows a modal dialog waits for its answer: a dialog closed before then is gone, but its thread waits on.
	 */
	static Window awaitWindow(final String what, final Predicate<Window> test) throws Exception
	{
		final Window[] found = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && test.test(w))
				{
					found[0] = w;
					// The first showing window that passes counts. It is given only once every
					// thread in a modal show waits there.
					return modalShowsWait();
				}
			return false;
		}, what);
		return found[0];
	}

	/** Whether every thread but the event thread that is in a modal dialog's show waits there for the answer. */
	private static boolean modalShowsWait()
	{
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
		{
			// the thread's frames, those of Object below the top one left out (Object.wait calls itself)
			final List<String> frames = new ArrayList<String>();
			for (StackTraceElement e : t.getValue())
				if (!e.getClassName().equals("java.lang.Object") || frames.isEmpty())
					frames.add(e.getClassName() + "." + e.getMethodName());
			// The event thread is left out, because a modal show there pumps events instead of
			// waiting. Any other thread in Dialog.show must have Object.wait inside
			// WaitDispatchSupport.enter at its top.
			if (frames.contains("java.awt.Dialog.show") && !t.getKey().getClass().getName().equals("java.awt.EventDispatchThread")
				&& !frames.subList(0, 2).equals(Arrays.asList("java.lang.Object.wait", "java.awt.WaitDispatchSupport.enter")))
				return false;
		}
		return true;
	}

	/** Waits for a showing window holding a component of a type, and gives that component. */
	static <T extends Component> T awaitShown(final Class<T> type) throws Exception
	{
		final Window w = awaitWindow("a window with a " + type.getSimpleName(), x -> !find(x, type, c -> true).isEmpty());
		return find(w, type, c -> true).get(0);
	}

	/** Chooses a file in the file chooser shown, as the user does. */
	static void choose(final File file) throws Exception
	{
		final JFileChooser chooser = awaitShown(JFileChooser.class);
		onEdt(() -> {
			// Approving the selection closes the chooser, as its Open button does, so the modal
			// show returns.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Reads a picture file, or gives null if it is not (yet) whole. */
	static BufferedImage readPicture(final File file)
	{
		try
		{
			return ImageIO.read(file);
		}
		catch (Exception e)
		{
			// A file not yet whole may make the read throw. Any failure gives null, so callers can
			// poll.
			return null;
		}
	}

	/** Sends a mouse event of the left button, with modifier keys held, to a component. */
	static void mouse(final Component c, final int id, final int x, final int y, final int clicks, final int keys)
	{
		// The button-down mask is added only for presses and drags. A drag names no button, as AWT
		// reports drags.
		final int down = keys | (id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0);
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down, x, y, clicks, false,
									   id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	/** The exit code and output (standard output and error together) of a program run. */
	static final class Run
	{
		final int exitCode;

		final String output;

		Run(final int exitCode, final String output)
		{
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/**
	 * Runs a program in its own process as its user starts it, with the display of the tests, its
	 * home in a directory (where no licence file is) and the licence in text mode (a refusal is
	 * printed, not shown in a dialog that waits for a click).
	 */
	static Run runProgram(final Path home, final Class<?> main, final String... args) throws Exception
	{
		// The child uses the java of this JVM and the tests' class path. Text mode makes a licence
		// refusal print, not wait in a dialog.
		final List<String> command = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-DTextMode=true",
			"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		final Process process = new ProcessBuilder(command).directory(home.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waiting, so a child with a full pipe is not blocked.
		// The read itself waits until the process closes its output.
		final byte[] out = process.getInputStream().readAllBytes();
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			throw new AssertionError(main.getSimpleName() + " did not finish");
		}
		return new Run(process.exitValue(), new String(out, StandardCharsets.UTF_8));
	}
}
