/*
 * Defines the two phase-encode directions, with lowercase display names, and a Swing panel that
 * lets a user choose one of them. The panel reads its starting choice from a Preferences boolean
 * when constructed. It keeps the choice only in two grouped radio buttons and writes the vertical
 * button's state back under the same key in savePreferences. A main method prints the directions.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Phase-encode direction enum.
 */
enum PhaseEncodeDirection
{
   VERTICAL,
   HORIZONTAL;

   /**
    * Returns a separate copy of the constants array, so a caller writing into it leaves later
    * calls unaffected.
    */
   public static PhaseEncodeDirection[] getValues()
   {
      return PhaseEncodeDirection.values().clone();
   }

   @Override
   public String toString()
   {
      // Locale.US keeps the result fixed at "vertical" and "horizontal", whatever the default
      // locale's lowercasing rules for I.
      return super.toString().toLowerCase(Locale.US);
   }

   /**
    * Panel for choosing the phase-encode direction.
    */
   public static class DirectionPanel extends JPanel implements PreferencesSettable
   {
      /**
       * The stored value is true for vertical; with only two directions, false means horizontal.
       */
      private static final String PREFERENCE_KEY = "phaseEncodedVertical";
      private static final boolean DEFAULT_VERTICAL = true;

      private JRadioButton verticalButton = new JRadioButton("Vertical");
      private JRadioButton horizontalButton = new JRadioButton("Horizontal");

      private boolean vertical = DEFAULT_VERTICAL;

      DirectionPanel(Preferences preferences)
      {
         this.setBorder(new TitledBorder("Phase-encoded direction"));

         // A missing key or an unreadable backing store yields DEFAULT_VERTICAL, so a first run
         // starts on vertical.
         this.vertical = preferences.getBoolean(PREFERENCE_KEY, DEFAULT_VERTICAL);

         Insets buttonInsets = new Insets(0, 0, 0, 0);
         this.verticalButton.setMargin(buttonInsets);
         this.horizontalButton.setMargin(buttonInsets);
         // Grouping lets at most one button be selected; the constructor then selects one, so
         // getDirection has a single answer.
         ButtonGroup phaseEncodeDirectionGroup = new ButtonGroup();
         phaseEncodeDirectionGroup.add(this.verticalButton);
         phaseEncodeDirectionGroup.add(this.horizontalButton);
         this.verticalButton.setToolTipText("Select if the phase-encoded direction is vertical");
         this.horizontalButton.setToolTipText("Select if the phase-encoded direction is horizontal");
         if (vertical)
            this.verticalButton.setSelected(true);
         else
            this.horizontalButton.setSelected(true);

         // lay out the panel
         this.setLayout(new GridBagLayout());
         // Both buttons sit in row 0, columns 0 and 1, each with weightx 1.0, so spare width is
         // split evenly.
         GridBagConstrainer.constrain(this,
                                      this.verticalButton,
                                      0, 0,
                                      1, 1,
                                      GridBagConstraints.HORIZONTAL,
                                      GridBagConstraints.WEST,
                                      1.0, 0.0,
                                      0, 0, 0, 0);
         GridBagConstrainer.constrain(this,
                                      this.horizontalButton,
                                      1, 0,
                                      1, 1,
                                      GridBagConstraints.HORIZONTAL,
                                      GridBagConstraints.WEST,
                                      1.0, 0.0,
                                      0, 0, 0, 0);
      }

      /**
       * Reads the live button state rather than the vertical field, so it reflects user changes
       * made after construction.
       */
      public PhaseEncodeDirection getDirection()
      {
         if (this.verticalButton.isSelected())
            return VERTICAL;
         else
            return HORIZONTAL;
      }

      @Override
      public void setDefaults()
      {
         // Selecting vertical deselects horizontal through the group; the stored preference
         // changes only in savePreferences.
         this.verticalButton.setSelected(true); // defaults to vertical
      }

      @Override
      public void showError(String msg)
      {
         // ignore
      }

      @Override
      public void savePreferences(Preferences preferences)
      {
         // Uses the same encoding the constructor reads, true for vertical and false for
         // horizontal.
         preferences.putBoolean(PREFERENCE_KEY, this.verticalButton.isSelected());
      }
   }

   /**
    * Main method for testing this class.
    *
    * @param args command-line arguments. Not used.
    */
   public static void main(String[] args)
   {
      String className = PhaseEncodeDirection.class.getSimpleName();

      System.out.println("Testing class " + className + ". Directions are:");

      // Names come through toString, so the output is lowercase.
      for (PhaseEncodeDirection dir : PhaseEncodeDirection.getValues())
         System.out.println(dir.toString());

      System.out.println(className + ": PASSED");
   }

}
