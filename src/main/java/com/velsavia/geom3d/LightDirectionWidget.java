package com.velsavia.geom3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3f;

/**
 * A small disc on which the user clicks or drags to set the direction of the directional light:
 * the point chosen is where the light falls on a hemisphere facing the viewer, so the centre of
 * the disc lights the scene from straight ahead.
 */
public class LightDirectionWidget extends JComponent
{
	/** The size of the widget in pixels. */
	private static final int SIZE = 48;

	/** The direction of the light. */
	private final Vector3f direction = getDefaultLightDirection();

	/** The listeners told when the direction changes. */
	private final List<ChangeListener> listeners = new ArrayList<>();

	/**
	 * @return the direction in which the light shines at first: from the upper left, behind the
	 *         viewer, into the scene.
	 */
	public static Vector3f getDefaultLightDirection()
	{
		// Normalised, this is about (0.41, -0.41, -0.82): shining right, down and into the scene,
		// so it comes from the upper left.
		Vector3f direction = new Vector3f(0.5f, -0.5f, -1.0f);
		direction.normalize();
		return direction;
	}

	/**
	 * Creates the widget.
	 */
	public LightDirectionWidget()
	{
		this.setPreferredSize(new Dimension(SIZE, SIZE));
		this.setToolTipText("Click or drag to set the direction of the light");
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				LightDirectionWidget.this.setFromPoint(e.getX(), e.getY());
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				LightDirectionWidget.this.setFromPoint(e.getX(), e.getY());
			}
		};
		this.addMouseListener(mouse);
		this.addMouseMotionListener(mouse);
	}

	/**
	 * Sets the direction from a point on the disc: the light comes from that point of the
	 * hemisphere towards the centre.
	 * @param x the x of the point in pixels.
	 * @param y the y of the point in pixels.
	 */
	void setFromPoint(int x, int y)
	{
		float r = Math.min(this.getWidth(), this.getHeight()) / 2.0f;
		// Before the widget is laid out its size is 0, so the preferred radius of 24 pixels is
		// used instead.
		if (r <= 0.0f)
			r = SIZE / 2.0f;
		float u = (x - r) / r;
		// Screen y grows downwards, so it is negated to make v point up.
		float v = (r - y) / r;
		float d = u * u + v * v;
		// A point outside the disc is pulled onto its rim, where the light grazes the scene (z =
		// 0).
		if (d > 1.0f)
		{
			float s = (float)Math.sqrt(d);
			u /= s;
			v /= s;
			d = 1.0f;
		}
		// Inside the disc, u² + v² + (1 - d) = 1, so the vector is already of unit length. It is
		// negated so that the light shines from the point chosen towards the centre.
		this.setDirection(new Vector3f(-u, -v, -(float)Math.sqrt(1.0f - d)));
	}

	/**
	 * Sets the direction of the light and tells the listeners.
	 * @param newDirection the direction; it is normalised.
	 */
	public void setDirection(Vector3f newDirection)
	{
		this.direction.set(newDirection);
		// A zero vector is kept as it is, because normalising it would give NaN.
		if (this.direction.lengthSquared() > 0.0f)
			this.direction.normalize();
		this.repaint();
		ChangeEvent event = new ChangeEvent(this);
		// Listeners are told on every change, including each step of a drag.
		for (ChangeListener listener : this.listeners)
			listener.stateChanged(event);
	}

	/**
	 * @return a copy of the direction of the light.
	 */
	public Vector3f getDirection()
	{
		return new Vector3f(this.direction);
	}

	/**
	 * Adds a listener told when the direction changes.
	 * @param listener the listener.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		this.listeners.add(listener);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int size = Math.min(this.getWidth(), this.getHeight()) - 1;
		g.setColor(Color.DARK_GRAY);
		g.fillOval(0, 0, size, size);
		float r = size / 2.0f;
		// These invert the mapping of setFromPoint, so the marker sits where the user clicked.
		int x = Math.round(r - this.direction.x * r);
		int y = Math.round(r + this.direction.y * r);
		g.setColor(Color.YELLOW);
		g.fillOval(x - 4, y - 4, 8, 8);
	}
}
