package com.velsavia.util;

import com.velsavia.graph.DataSet;
import com.velsavia.graph.Graph;
import java.awt.BorderLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A window that shows the roaming response of a multi-contrast analysis: the mean intensity in
 * the selected ROI for each contrast, redrawn as the ROI is moved. The analysis may add markers
 * (such as the contrast arrival time) to the {@link #graph}.
 */
public class RoamingResponseDialog extends JDialog
{
	/**
	 * The graph of the response.
	 */
	public final Graph graph = new Graph();

	/**
	 * The analysis whose response is shown.
	 */
	private final MultiContrastAnalysisFrame analysis;

	/**
	 * Creates the window.
	 *
	 * @param analysis the analysis whose response is shown.
	 */
	public RoamingResponseDialog(MultiContrastAnalysisFrame analysis)
	{
		// The dialog is not modal, so the user can go on moving the ROI in the analysis window
		// while the graph is shown.
		super(analysis, analysis.getTitle() + ": roaming response", false);
		this.analysis = analysis;
		this.graph.setYAxisLabel("mean intensity in ROI");
		this.graph.setXAxisLabel(analysis.getXAxisLabel());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new DoneButton(this, "Done", "Close the roaming response graph"));
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.graph, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		this.setLocationRelativeTo(analysis);
	}

	/**
	 * Shows a response in place of the one shown.
	 *
	 * @param dataSet the response.
	 */
	public void setDataSet(DataSet dataSet)
	{
		// The label is read again for each response because the analysis may have changed its x
		// axis since the dialog was made.
		this.graph.setXAxisLabel(this.analysis.getXAxisLabel());
		// Only one response is shown at a time.
		this.graph.removeAllDataSets();
		this.graph.addDataSet(dataSet);
	}

	/**
	 * Clears the response shown.
	 */
	public void setDataSet()
	{
		// Unlike reset, this keeps the markers.
		this.graph.removeAllDataSets();
	}

	/**
	 * Clears the response and the markers, as when the image is changed.
	 */
	public void reset()
	{
		this.graph.removeAllDataSets();
		this.graph.clearMarkers();
	}
}
