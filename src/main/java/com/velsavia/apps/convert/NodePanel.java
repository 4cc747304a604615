package com.velsavia.apps.convert;

import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The panel that draws one node of an image tree: an icon and the node's description, highlighted
 * when the node is selected.
 */
@SuppressWarnings("serial")
abstract class NodePanel extends JPanel
{
	/**
	 * Creates the panel.
	 *
	 * @param text     the description of the node.
	 * @param selected true if the node is selected.
	 * @param expanded true if the node is expanded.
	 */
	NodePanel(String text, boolean selected, boolean expanded)
	{
		// Components sit left-aligned with a 2-pixel horizontal gap and no vertical gap, so rows
		// stay as tight as the tree's own rows.
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		// An expanded node shows the open-folder icon and a collapsed one the closed-folder icon,
		// both from the current look and feel.
		Icon icon = UIManager.getIcon(expanded ? "Tree.openIcon" : "Tree.closedIcon");
		JLabel label = new JLabel(text, icon, JLabel.LEFT);
		label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
		this.add(label);
		// Only a selected node paints its background; an unselected one stays transparent so the
		// tree's own background shows through.
		this.setOpaque(selected);
		if (selected)
			this.setBackground(UIManager.getColor("Tree.selectionBackground"));
	}
} // class NodePanel
