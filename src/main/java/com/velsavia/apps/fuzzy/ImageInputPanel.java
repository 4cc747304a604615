package com.velsavia.apps.fuzzy;

import com.velsavia.multisliceimage.ImageSelectionGroupPanel;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Makes the row of each input image of the fuzzy connector: the choice of the image's intensity
 * relation.
 */
class ImageInputPanel implements ImageSelectionGroupPanel.ComponentGenerator
{
	/**
	 * Makes the row of an input image.
	 *
	 * @param id the number of the row, from 1.
	 * @return the row.
	 */
	@Override
	public Component getComponent(final int id)
	{
		// id is not used, so every row is the same and starts with the first relation, ANY.
		return new ImageInputRow();
	}

	/**
	 * The choice of the intensity relation of one input image.
	 */
	static class ImageInputRow extends JPanel
	{
		/** The relation. */
		private final JComboBox<IntensityRelation> relationBox = new JComboBox<>(IntensityRelation.values());

		/**
		 * Creates the row.
		 */
		ImageInputRow()
		{
			this.add(new JLabel("Feature is"));
			this.relationBox.setToolTipText("How the feature's intensity compares with the tissue around it");
			this.add(this.relationBox);
		}

		/**
		 * Gets the relation chosen.
		 *
		 * @return the relation.
		 */
		IntensityRelation getSpec()
		{
			// The box holds only IntensityRelation values, so the cast holds.
			return (IntensityRelation)this.relationBox.getSelectedItem();
		}

		/**
		 * Sets the relation.
		 *
		 * @param relation the relation; null selects ANY.
		 */
		void setSpec(final IntensityRelation relation)
		{
			// null becomes ANY, so the box always shows a relation.
			this.relationBox.setSelectedItem(relation == null ? IntensityRelation.ANY : relation);
		}
	}
}
