package com.velsavia.apps.convert;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Acquisition;
import com.velsavia.imagetree.Series;

/**
 * Renders Patient (with its study), Acquisition and Series nodes with their own panels; any other node falls
 * back to the standard Swing renderer.
 */
class TreeNodeCellRenderer implements TreeCellRenderer {
	   
	// private instance variables
	private DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	// Implementation of TreeCellRenderer
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	   if ( value != null && value instanceof DefaultMutableTreeNode ) {
		   Object o = ((DefaultMutableTreeNode)value).getUserObject();
		   // The first type that matches gives the panel. A Series is also a Patient, so it is tested
		   // first; imagetree's Patient also holds the study, so there is no separate study panel.
		   if ( o instanceof Acquisition )
			   return new AcquisitionPanel((Acquisition)o, selected, expanded);
		   else if ( o instanceof Series )
			   return new SeriesPanel((Series)o, selected, expanded);
		   else if ( o instanceof Patient )
			   return new PatientPanel((Patient)o, selected, expanded);
	   }

	   // Reached for non-DefaultMutableTreeNode values and for user objects of any other type,
	   // including null.
	   return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
   }
   
} // class TreeNodeCellRenderer
