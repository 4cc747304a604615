package com.velsavia.apps.diffusion;

import com.velsavia.util.FileChooser;
import com.velsavia.util.FileSelectionPanel;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

/**
 * A class to select an XML file that specifies gradient vectors or b-matrices.
 */
class GradientFileSelector extends FileSelectionPanel
{

   /**
    * Preferences key for saving the patient coordinates (vs. scanner coordinates) setting.
    */
   private static final String PREF_KEY = "gradsInPatCoords";
   /**
    * False means gradients are taken to be in scanner coordinates unless the user has saved
    * otherwise.
    */
   private static final boolean defaultPatCoords = false;

   /**
    * The frame from which this parameter selection panel has been launched.
    */
   private final DiffusionFrame owner;

   /**
    * The gradient editor, launched from the gradient specifications selector panel.
    */
   private GradientEditor editorWindow = null;

   /**
    * Checkbox to say if gradients are in patient coordinates (vs. scanner coordinates).
    */
   private final JCheckBox patCoordsCheckBox = new JCheckBox("<html>Gradients are specified in <b>Patient Coordinate</b> system");

   /**
    * Constructor.
    *
    * @param owner the diffusion frame that launched this.
    */
   GradientFileSelector(DiffusionFrame owner)
   {
      super(owner,
            new String[]{"xml"},
            FileChooser.XML_IMAGE_ICON,
            "XML",
            "defines the gradients/b-matrices",
            true);

      this.owner = owner;

      this.setBorder(new TitledBorder("Gradient specification file"));

      // create a button to launch the gradient editor
      JButton gradEditorButton = new JButton("Launch the Gradient Specifications Editor");

      Insets insets = new Insets(0, 0, 0, 0);
      gradEditorButton.setMargin(insets);
      gradEditorButton.setToolTipText("Click to launch the Gradient Specifications Editor");
      gradEditorButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            // construct the editor if necessary
            if (GradientFileSelector.this.editorWindow == null)
            {
               GradientFileSelector.this.editorWindow = new GradientEditor(GradientFileSelector.this.owner);
               FrameUtils.centreComponent(GradientFileSelector.this.editorWindow, GradientFileSelector.this.owner);
            }
            // show the editor window
            GradientFileSelector.this.editorWindow.setVisible(true);
         }
      });

      // get the saved gradient coordinate preference
      Preferences preferences = Preferences.userRoot().node("/com/velsavia/apps/diffusion/dti");
      // This node and key must match the ones written in the listener below, or the saved choice
      // will not be read back.
      this.patCoordsCheckBox.setSelected(preferences.getBoolean(PREF_KEY, defaultPatCoords));
      this.patCoordsCheckBox.addActionListener(new ActionListener()
                                               {
                                                  @Override
                                                  public void actionPerformed(ActionEvent event)
                                                  {
                                                     // The setting is saved on every click, not by a
                                                     // separate save step, so it persists even if the
                                                     // frame is closed without saving.
                                                     Preferences.userRoot().node("/com/velsavia/apps/diffusion/dti").
                                                           putBoolean(PREF_KEY, GradientFileSelector.this.patCoordsCheckBox.isSelected());
                                                  }
                                               }
      );

      // add the things to the panel
      GridBagConstrainer.constrain(this,
                                   gradEditorButton,
                                   0, GridBagConstraints.RELATIVE,
                                   GridBagConstraints.REMAINDER, 1,
                                   GridBagConstraints.NONE,
                                   GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 0);
      GridBagConstrainer.constrain(this,
                                   this.patCoordsCheckBox,
                                   0, GridBagConstraints.RELATIVE,
                                   GridBagConstraints.REMAINDER, 1,
                                   GridBagConstraints.NONE,
                                   GridBagConstraints.WEST,
                                   0.0, 0.0,
                                   0, 0, 0, 0);

   } // constructor()

   /**
    * Returns whether or not the patient coordinate (vs. scanner coordinate) system is currently selected
    * for specification of the gradient vectors.
    *
    * @return true if the patient coordinate system is currently selected and false if the scanner coordinate system
    * is selected.
    */
   boolean isPatientCoords()
   {
      return this.patCoordsCheckBox.isSelected();
   }

} // class GradientFileSelector
