package com.velsavia.graph;

import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JPanel;

/**
 * A chart component that draws data sets against x and y axes with ticks, labels and a key, and
 * vertical markers (a threshold, a contrast arrival time, an analysis end time). The range shown
 * is the one set by the caller, or else is worked out from the data and markers and rounded out to
 * whole tick intervals. The same drawing is used on screen and for reports
 * ({@link #draw(Graphics2D, Dimension)}).
 */
public class Graph extends JPanel
{
	/**
	 * The colours given in turn to data sets that have none of their own.
	 */
	private static final Color[] PALETTE = {Color.BLACK, Color.RED, Color.BLUE,
		new Color(0, 140, 0), Color.MAGENTA, new Color(230, 120, 0), new Color(0, 140, 140)};

	/**
	 * Space left of the plot area, for the y tick labels and axis label.
	 */
	private static final int LEFT_MARGIN = 70;

	/**
	 * Space right of the plot area.
	 */
	private static final int RIGHT_MARGIN = 20;

	/**
	 * Space above the plot area.
	 */
	private static final int TOP_MARGIN = 20;

	/**
	 * Space below the plot area, for the x tick labels and axis label.
	 */
	private static final int BOTTOM_MARGIN = 45;

	/**
	 * The half-width of a symbol drawn at a point.
	 */
	private static final int SYMBOL_SIZE = 3;

	/**
	 * The data sets, in the order added.
	 */
	private final List<DataSet> dataSets = new ArrayList<>();

	/**
	 * The range set by the caller, or null to work it out from the data.
	 */
	private GraphRange range = null;

	/**
	 * The threshold marker position, or null.
	 */
	private Double thresholdMarker = null;

	/**
	 * The contrast arrival marker position, or null.
	 */
	private Double contrastArrivalMarker = null;

	/**
	 * The analysis end marker position, or null.
	 */
	private Double analysisEndMarker = null;

	/**
	 * The stroke of the lines that join points.
	 */
	private Stroke lineStroke = new BasicStroke(1.0f);

	/**
	 * The x axis label.
	 */
	private String xAxisLabel = "";

	/**
	 * The y axis label.
	 */
	private String yAxisLabel = "";

	/**
	 * Whether the key of named data sets is drawn.
	 */
	private boolean keyVisible = true;

	/**
	 * The pixel type of the plotted data, which decides how the y readout is formatted; or null.
	 */
	private PixelDataType pixelDataType = null;

	/**
	 * The plot area of the last drawing, for mapping the mouse position to data values.
	 */
	private Rectangle lastPlotArea = null;

	/**
	 * The range of the last drawing.
	 */
	private GraphRange lastRange = null;

	/**
	 * Creates an empty graph.
	 */
	public Graph()
	{
		this.setBackground(Color.WHITE);
		// After the margins, this size leaves a plot area of 410 by 235 pixels.
		this.setPreferredSize(new Dimension(500, 300));
	}

	/**
	 * Adds a data set.
	 *
	 * @param dataSet the data set.
	 */
	public synchronized void addDataSet(DataSet dataSet)
	{
		// Synchronized with draw, so the list does not change while a drawing walks it.
		this.dataSets.add(dataSet);
		this.repaint();
	}

	/**
	 * Adds a data set of values that came from pixels of the given type.
	 *
	 * @param dataSet     the data set.
	 * @param type        the pixel type of the values, which decides the readout format.
	 * @param complexMode how complex pixels were made real (the values are already real).
	 */
	public void addDataSet(DataSet dataSet, PixelDataType type, ComplexMode complexMode)
	{
		// The last type given is used for the y readout of every data set.
		this.pixelDataType = type;
		this.addDataSet(dataSet);
	}

	/**
	 * Adds a data set (the name the plotting callers use).
	 *
	 * @param dataSet the data set.
	 */
	public void addData(DataSet dataSet)
	{
		this.addDataSet(dataSet);
	}

	/**
	 * Replaces all data sets by one.
	 *
	 * @param dataSet     the data set.
	 * @param type        the pixel type of the values, which decides the readout format.
	 * @param complexMode how complex pixels were made real (the values are already real).
	 */
	public synchronized void plotData(DataSet dataSet, PixelDataType type, ComplexMode complexMode)
	{
		// The clear and the add happen under one lock, which addDataSet takes again. A drawing
		// therefore never sees the list empty in between.
		this.dataSets.clear();
		this.addDataSet(dataSet, type, complexMode);
	}

	/**
	 * Removes all data sets.
	 */
	public synchronized void removeAllDataSets()
	{
		this.dataSets.clear();
		this.repaint();
	}

	/**
	 * Sets the range shown.
	 *
	 * @param range the range, or null to work it out from the data.
	 */
	public void setRange(GraphRange range)
	{
		this.range = range;
		this.repaint();
	}

	/**
	 * Sets the position of the threshold marker.
	 *
	 * @param x the threshold.
	 */
	public void setThresholdMarker(double x)
	{
		this.thresholdMarker = x;
		this.repaint();
	}

	/**
	 * Sets the position of the contrast arrival marker.
	 *
	 * @param x the arrival time.
	 */
	public void setContrastArrivalMarker(double x)
	{
		this.contrastArrivalMarker = x;
		this.repaint();
	}

	/**
	 * Sets the position of the analysis end marker.
	 *
	 * @param x the end time.
	 */
	public void setAnalysisEndMarker(double x)
	{
		this.analysisEndMarker = x;
		this.repaint();
	}

	/**
	 * Removes all markers.
	 */
	public void clearMarkers()
	{
		this.thresholdMarker = null;
		this.contrastArrivalMarker = null;
		this.analysisEndMarker = null;
		this.repaint();
	}

	/**
	 * Sets the stroke of the lines that join points.
	 *
	 * @param stroke the stroke.
	 */
	public void setLineStyle(Stroke stroke)
	{
		this.lineStroke = stroke;
		this.repaint();
	}

	/**
	 * Sets the stroke of the lines that join points (the name some callers use).
	 *
	 * @param stroke the stroke.
	 */
	public void setStroke(Stroke stroke)
	{
		this.setLineStyle(stroke);
	}

	/**
	 * Sets the x axis label.
	 *
	 * @param label the label.
	 */
	public void setXAxisLabel(String label)
	{
		// A null label is kept as an empty string, so drawAxes can always measure it.
		this.xAxisLabel = label == null ? "" : label;
		this.repaint();
	}

	/**
	 * Sets the y axis label.
	 *
	 * @param label the label.
	 */
	public void setYAxisLabel(String label)
	{
		this.yAxisLabel = label == null ? "" : label;
		this.repaint();
	}

	/**
	 * Sets whether the key of named data sets is drawn.
	 *
	 * @param visible true to draw the key.
	 */
	public void setKeyVisible(boolean visible)
	{
		this.keyVisible = visible;
		this.repaint();
	}

	/**
	 * Gets the range that is shown: the one set, or else the data and markers rounded out to
	 * whole tick intervals.
	 *
	 * @return the range shown.
	 */
	public synchronized GraphRange getDisplayRange()
	{
		// A range that was set is widened but not rounded to tick intervals.
		if (this.range != null)
			return this.range.widened();
		GraphRange data = GraphRange.fromData(this.dataSets);
		for (Double m : new Double[] {this.thresholdMarker, this.contrastArrivalMarker, this.analysisEndMarker})
		{
			// a marker widens the x range so that it is always in view
			if (m == null)
				continue;
			// With no data, a marker alone gives an x range from m to m, with y from 0 to 1.
			if (data == null)
				data = new GraphRange(m, m, 0.0, 1.0);
			else
				data = new GraphRange(Math.min(data.xMin, m), Math.max(data.xMax, m), data.yMin, data.yMax);
		}
		// With neither data nor markers, both axes run from 0 to 1.
		if (data == null)
			data = new GraphRange(0.0, 1.0, 0.0, 1.0);
		return data.widened().rounded(8);
	}

	/**
	 * Draws the graph on screen.
	 *
	 * @param g the graphics context.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		this.draw((Graphics2D)g, this.getSize());
	}

	/**
	 * Draws the graph into an area of the given size, starting at the origin of the graphics
	 * context.
	 *
	 * @param g2   the graphics context.
	 * @param size the size of the area.
	 */
	public synchronized void draw(Graphics2D g2, Dimension size)
	{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Each side is at least 1 pixel, so even a component smaller than the margins gives
		// getXValueAt and getYValueAt a non-zero width and height to divide by.
		Rectangle plot = new Rectangle(LEFT_MARGIN, TOP_MARGIN,
				Math.max(1, size.width - LEFT_MARGIN - RIGHT_MARGIN),
				Math.max(1, size.height - TOP_MARGIN - BOTTOM_MARGIN));
		GraphRange r = this.getDisplayRange();
		// Kept so mouse positions can be mapped with the same area and range as the picture on
		// screen.
		this.lastPlotArea = plot;
		this.lastRange = r;

		// The axes are drawn before clipping, so the tick and axis labels in the margins are not
		// cut off.
		this.drawAxes(g2, plot, r);

		// The caller's clip and stroke are restored after the data is drawn, so a report drawing
		// goes on with its own settings.
		Shape oldClip = g2.getClip();
		Stroke oldStroke = g2.getStroke();
		g2.clip(plot);
		// Markers are drawn before the data, so the data lies on top of them.
		this.drawMarker(g2, plot, r, this.thresholdMarker, Color.RED, "threshold");
		this.drawMarker(g2, plot, r, this.contrastArrivalMarker, Color.BLUE, "arrival");
		this.drawMarker(g2, plot, r, this.analysisEndMarker, new Color(0, 140, 0), "end");
		for (int s = 0; s < this.dataSets.size(); s++)
			this.drawDataSet(g2, plot, r, this.dataSets.get(s), this.colourOf(s));
		g2.setClip(oldClip);
		g2.setStroke(oldStroke);

		if (this.keyVisible)
			this.drawKey(g2, plot);
	}

	/**
	 * Gets the colour of a data set.
	 *
	 * @param index the index of the data set.
	 * @return its own colour, or the palette's.
	 */
	private Color colourOf(int index)
	{
		Color c = this.dataSets.get(index).getColour();
		return c != null ? c : PALETTE[index % PALETTE.length];
	}

	/**
	 * Maps an x value to a horizontal pixel position.
	 *
	 * @param x    the value.
	 * @param plot the plot area.
	 * @param r    the range shown.
	 * @return the pixel position.
	 */
	private static double toPixelX(double x, Rectangle plot, GraphRange r)
	{
		// For example, with a range of 0 to 10, plot.x 70 and width 410, x = 5 maps to 70 + 0.5 ×
		// 410 = 275.
		return plot.x + (x - r.xMin) / (r.xMax - r.xMin) * plot.width;
	}

	/**
	 * Maps a y value to a vertical pixel position.
	 *
	 * @param y    the value.
	 * @param plot the plot area.
	 * @param r    the range shown.
	 * @return the pixel position.
	 */
	private static double toPixelY(double y, Rectangle plot, GraphRange r)
	{
		// y grows upwards: yMin maps to the bottom edge and yMax to the top.
		return plot.y + plot.height - (y - r.yMin) / (r.yMax - r.yMin) * plot.height;
	}

	/**
	 * Draws the frame, ticks, tick labels and axis labels.
	 *
	 * @param g2   the graphics context.
	 * @param plot the plot area.
	 * @param r    the range shown.
	 */
	private void drawAxes(Graphics2D g2, Rectangle plot, GraphRange r)
	{
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(1.0f));
		g2.draw(plot);
		FontMetrics fm = g2.getFontMetrics();

		// This asks for about one tick per 80 pixels, and at least 2: a width of 410 asks for 5.
		double dx = GraphRange.tickSpacing(r.xMin, r.xMax, Math.max(2, plot.width / 80));
		// The first tick is the smallest multiple of dx not below xMin. The 1e-9 allowances keep
		// rounding error from dropping a tick at an end that lies on a multiple.
		for (double x = Math.ceil(r.xMin / dx - 1e-9) * dx; x <= r.xMax + dx * 1e-9; x += dx)
		{
			int px = (int)Math.round(toPixelX(x, plot, r));
			g2.drawLine(px, plot.y + plot.height, px, plot.y + plot.height - 4);
			String label = formatTick(x, dx);
			// The label is centred under its tick, just below the bottom edge.
			g2.drawString(label, px - fm.stringWidth(label) / 2, plot.y + plot.height + fm.getAscent() + 3);
		}
		// About one tick per 40 pixels, at least 2: a height of 235 asks for 5.
		double dy = GraphRange.tickSpacing(r.yMin, r.yMax, Math.max(2, plot.height / 40));
		for (double y = Math.ceil(r.yMin / dy - 1e-9) * dy; y <= r.yMax + dy * 1e-9; y += dy)
		{
			int py = (int)Math.round(toPixelY(y, plot, r));
			g2.drawLine(plot.x, py, plot.x + 4, py);
			String label = formatTick(y, dy);
			// The label is right-aligned 4 pixels left of the edge and roughly centred on its
			// tick.
			g2.drawString(label, plot.x - fm.stringWidth(label) - 4, py + fm.getAscent() / 2 - 1);
		}

		g2.drawString(this.xAxisLabel, plot.x + (plot.width - fm.stringWidth(this.xAxisLabel)) / 2,
					  plot.y + plot.height + 2 * fm.getHeight() + 6);
		AffineTransform saved = g2.getTransform();
		// The label starts half its width below the middle of the plot height. Once turned a
		// quarter counter-clockwise, it reads upwards and is centred.
		g2.translate(fm.getAscent() + 2, plot.y + (plot.height + fm.stringWidth(this.yAxisLabel)) / 2);
		g2.rotate(-Math.PI / 2.0);
		g2.drawString(this.yAxisLabel, 0, 0);
		// The transform is restored so that later drawing is not rotated.
		g2.setTransform(saved);
	}

	/**
	 * Formats a tick value with as many decimals as the tick spacing needs.
	 *
	 * @param value   the value.
	 * @param spacing the tick spacing.
	 * @return the label.
	 */
	private static String formatTick(double value, double spacing)
	{
		// Decimals follow the spacing: 5 gives 0 and 0.05 gives 2. The 1e-9 keeps an exact power
		// of ten from getting an extra decimal if log10 falls just below it.
		int decimals = Math.max(0, (int)-Math.floor(Math.log10(spacing) + 1e-9));
		// Ticks reached by repeated addition can land a tiny amount off zero, and would print as
		// "-0.00" without this.
		if (Math.abs(value) < spacing * 1e-6)
			value = 0.0;
		// Locale.ROOT makes the decimal point always '.', whatever the default locale is.
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	/**
	 * Draws a vertical marker line with its label.
	 *
	 * @param g2     the graphics context.
	 * @param plot   the plot area.
	 * @param r      the range shown.
	 * @param x      the marker position, or null for none.
	 * @param colour the colour.
	 * @param label  the label.
	 */
	private void drawMarker(Graphics2D g2, Rectangle plot, GraphRange r, Double x, Color colour, String label)
	{
		if (x == null)
			return;
		double px = toPixelX(x, plot, r);
		g2.setColor(colour);
		g2.setStroke(new BasicStroke(1.0f));
		g2.draw(new Line2D.Double(px, plot.y, px, plot.y + plot.height));
		g2.drawString(label, (float)px + 3, plot.y + g2.getFontMetrics().getAscent() + 2);
	}

	/**
	 * Draws one data set.
	 *
	 * @param g2     the graphics context.
	 * @param plot   the plot area.
	 * @param r      the range shown.
	 * @param ds     the data set.
	 * @param colour the colour.
	 */
	private void drawDataSet(Graphics2D g2, Rectangle plot, GraphRange r, DataSet ds, Color colour)
	{
		g2.setColor(colour);
		if (ds.isLinesVisible())
		{
			Path2D.Double path = new Path2D.Double();
			boolean started = false;
			for (int i = 0; i < ds.size(); i++)
			{
				// NaN and both infinities count as missing values.
				if (!Float.isFinite(ds.getX(i)) || !Float.isFinite(ds.getY(i)))
				{
					started = false; // a missing value breaks the line
					continue;
				}
				double px = toPixelX(ds.getX(i), plot, r);
				double py = toPixelY(ds.getY(i), plot, r);
				if (started)
					path.lineTo(px, py);
				else
					path.moveTo(px, py);
				started = true;
			}
			// Dashed sets use their own 6-on, 4-off pattern and ignore lineStroke.
			g2.setStroke(ds.isDashed() ? new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
					1.0f, new float[] {6.0f, 4.0f}, 0.0f) : this.lineStroke);
			g2.draw(path);
		}
		if (ds.isSymbolsVisible())
		{
			g2.setStroke(new BasicStroke(1.0f));
			for (int i = 0; i < ds.size(); i++)
			{
				if (!Float.isFinite(ds.getX(i)) || !Float.isFinite(ds.getY(i)))
					continue;
				int px = (int)Math.round(toPixelX(ds.getX(i), plot, r));
				int py = (int)Math.round(toPixelY(ds.getY(i), plot, r));
				// Both squares cover 7 by 7 pixels, since drawRect's outline spans one pixel more
				// than fillRect.
				if (ds.isUnused())
					g2.drawRect(px - SYMBOL_SIZE, py - SYMBOL_SIZE, 2 * SYMBOL_SIZE, 2 * SYMBOL_SIZE);
				else
					g2.fillRect(px - SYMBOL_SIZE, py - SYMBOL_SIZE, 2 * SYMBOL_SIZE + 1, 2 * SYMBOL_SIZE + 1);
			}
		}
	}

	/**
	 * Draws the key: a line of each named data set's colour and its name, at the top right.
	 *
	 * @param g2   the graphics context.
	 * @param plot the plot area.
	 */
	private void drawKey(Graphics2D g2, Rectangle plot)
	{
		FontMetrics fm = g2.getFontMetrics();
		// The first entry's baseline is one text line below the top edge; each later entry goes
		// one line lower.
		int y = plot.y + fm.getHeight() + 4;
		g2.setStroke(new BasicStroke(2.0f));
		for (int s = 0; s < this.dataSets.size(); s++)
		{
			String name = this.dataSets.get(s).getName();
			// Unnamed sets are skipped, but named ones still get the colour of their position in
			// the whole list.
			if (name == null)
				continue;
			// Each entry is right-aligned. The 30 pixels hold the 18-pixel line, a 4-pixel gap and
			// 8 pixels clear of the right edge.
			int x = plot.x + plot.width - fm.stringWidth(name) - 30;
			g2.setColor(this.colourOf(s));
			g2.drawLine(x, y - fm.getAscent() / 2, x + 18, y - fm.getAscent() / 2);
			g2.setColor(Color.BLACK);
			g2.drawString(name, x + 22, y);
			y += fm.getHeight();
		}
	}

	/**
	 * Maps a mouse position to the x value there, using the last drawing.
	 *
	 * @param px the horizontal pixel position.
	 * @return the x value, or null if the position is outside the plot area.
	 */
	public Double getXValueAt(int px)
	{
		Rectangle plot = this.lastPlotArea;
		GraphRange r = this.lastRange;
		// Returns null before the first drawing. Both edges of the plot area count as inside.
		if (plot == null || px < plot.x || px > plot.x + plot.width)
			return null;
		// This is the inverse of toPixelX: with the example there, px = 275 gives 5.0.
		return r.xMin + (px - plot.x) / (double)plot.width * (r.xMax - r.xMin);
	}

	/**
	 * Maps a mouse position to the y value there, using the last drawing.
	 *
	 * @param py the vertical pixel position.
	 * @return the y value, or null if the position is outside the plot area.
	 */
	public Double getYValueAt(int py)
	{
		Rectangle plot = this.lastPlotArea;
		GraphRange r = this.lastRange;
		if (plot == null || py < plot.y || py > plot.y + plot.height)
			return null;
		// This is the inverse of toPixelY: the top edge gives yMax and the bottom edge yMin.
		return r.yMin + (plot.y + plot.height - py) / (double)plot.height * (r.yMax - r.yMin);
	}

	/**
	 * Formats an x value for the readout.
	 *
	 * @param x the value.
	 * @return the text.
	 */
	public String formatX(double x)
	{
		GraphRange r = this.lastRange;
		// Spacing for 100 ticks gives the readout more decimals than the axis labels. Before any
		// drawing, values show as whole numbers.
		double spacing = r == null ? 1.0 : GraphRange.tickSpacing(r.xMin, r.xMax, 100);
		return formatTick(x, spacing);
	}

	/**
	 * Formats a y value for the readout: whole numbers for integer pixel data.
	 *
	 * @param y the value.
	 * @return the text.
	 */
	public String formatY(double y)
	{
		// For integer pixel types the value is rounded to the nearest whole number, whatever the
		// range.
		if (this.pixelDataType != null && this.pixelDataType.isIntegerType())
			return Long.toString(Math.round(y));
		GraphRange r = this.lastRange;
		double spacing = r == null ? 1.0 : GraphRange.tickSpacing(r.yMin, r.yMax, 100);
		return formatTick(y, spacing);
	}
}
