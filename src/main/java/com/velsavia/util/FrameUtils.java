package com.velsavia.util;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Placement of windows on the screen.
 */
public final class FrameUtils
{
	/**
	 * Not instantiable.
	 */
	private FrameUtils()
	{
	}

	/**
	 * Gets the usable area of the screen on which a component is shown (the screen less
	 * task bars and menu bars).
	 * @param c the component, or null for the default screen.
	 * @return the usable area.
	 */
	private static Rectangle getUsableScreenBounds(Component c)
	{
		// A component not yet shown may have no configuration, and then the default screen is
		// used.
		GraphicsConfiguration gc = (c != null) ? c.getGraphicsConfiguration() : null;
		if (gc == null)
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// The screen insets remove the task bars and menu bars from the screen's bounds.
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
			bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}

	/**
	 * Moves, and if need be shrinks, a window so that all of it lies on the usable area
	 * of its screen.
	 * @param window the window.
	 */
	public static void makeFullyVisible(Window window)
	{
		Rectangle screen = getUsableScreenBounds(window);
		Rectangle r = window.getBounds();
		// The window shrinks first, so the clamps below can always fit it on the screen.
		r.width = Math.min(r.width, screen.width);
		r.height = Math.min(r.height, screen.height);
		// On a screen spanning x 0 to 1000, a window at x 900 and 300 wide moves to x 700.
		r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
		r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
		window.setBounds(r);
	}

	/**
	 * Places a component at the centre of another one, or of the screen, keeping it on
	 * the screen.
	 * @param component the component to place.
	 * @param parent the component over which to centre it, or null for the screen.
	 */
	public static void centreComponent(Component component, Component parent)
	{
		Rectangle screen = getUsableScreenBounds(parent);
		// getLocationOnScreen throws for a component that is not showing, so such a parent is
		// replaced by the screen.
		Rectangle over = (parent != null && parent.isShowing())
			? new Rectangle(parent.getLocationOnScreen(), parent.getSize()) : screen;
		int x = over.x + (over.width - component.getWidth()) / 2;
		int y = over.y + (over.height - component.getHeight()) / 2;
		// The max wins over the min, so a component wider than the screen is placed at the
		// screen's left edge.
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - component.getWidth()));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - component.getHeight()));
		component.setLocation(x, y);
	}
}
