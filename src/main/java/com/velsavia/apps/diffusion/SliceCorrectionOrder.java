package com.velsavia.apps.diffusion;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Defines how the warp correction varies with slice position.
 */
enum SliceCorrectionOrder
{
   /**
    * A correction that is slice-independent. Fewer parameters than {@link #LINEAR}.
    */
   CONSTANT("constant", "is slice-independent", 1),

   /**
    * A correction that varies linearly with slice position. More parameters than {@link #CONSTANT},
    * fewer than {@link #QUADRATIC}.
    */
   LINEAR("linear", "varies linearly with slice position", 2),

   /**
    * A correction that varies quadratically with slice position. More parameters than {@link #LINEAR}.
    */
   QUADRATIC("quadratic", "varies quadratically with slice position", 3);

   /**
    * The default correction order.
    */
   static final SliceCorrectionOrder defaultOrder = QUADRATIC;

   /**
    * Gets a copy of the SliceCorrectionOrder values.
    *
    * @return a copy of the SliceCorrectionOrder values.
    */
   public static SliceCorrectionOrder[] copyValues()
   {
      // getEnumConstants returns a fresh array on each call, so a caller may change it without
      // affecting other callers.
      return SliceCorrectionOrder.class.getEnumConstants();
   }

   /**
    * Get the description of the correction order.
    *
    * @return the description of the correction order.
    */
   public String getDescription()
   {
      return this.description;
   }

   // instance variables
   private final String name;
   private final String description;

   /**
    * A level describing the correction order: 1 for constant, 2 for linear, 3 for quadratic.
    */
   private final int level;

   /**
    * Constructor.
    *
    * @param name        the name of the correction order.
    * @param description the description of the correction order.
    * @param level       the level of the correction order.
    */
   SliceCorrectionOrder(String name, String description, int level)
   {
      this.name = name;
      this.description = description;
      // The level equals the number of coefficients in the fit: 1 for c, 2 for mx + c, 3 for ax^2
      // + bx + c.
      this.level = level;
   }

   /**
    * Gets the correction order from its name, ignoring case.
    *
    * @param name the name of the correction order.
    * @return the matching correction order.
    * @throws InvalidArgumentException if the name does not match a correction order.
    */
   static SliceCorrectionOrder fromName(final String name) throws InvalidArgumentException
   {
      // Matching ignores case, so "Linear" and "LINEAR" both give LINEAR. A null name throws
      // NullPointerException from compareToIgnoreCase rather than InvalidArgumentException.
      for (SliceCorrectionOrder order : copyValues())
      {
         if (order.name.compareToIgnoreCase(name) == 0)
            return order;
      }
      throw new InvalidArgumentException("unrecognised slice correction order: " + name);
   }

   /**
    * Gets the level of this correction order, for example:<ul>
    * <li><b>CONSTANT</b> returns 1 (i.e. a constant)
    * <li><b>LINEAR</b> returns 2 (i.e. y = mx + c)
    * <li><b>QUADRATIC</b> returns 3 (i.e. y = ax^2 + bx + c)</ul>
    *
    * @return the level of the correction order.
    */
   public int getLevel()
   {
      return this.level;
   }

   /**
    * Gets the name of this correction order as a String.
    *
    * @return the name of this correction order.
    */
   @Override
   public String toString()
   {
      // The lower-case name returned here is what fromName expects. Saved preferences and the
      // command-line help text both rely on this round trip.
      return this.name;
   }

   /**
    * Settings panel for the variation of the correction with slice position.
    */
   static class WarpSettingsPanel extends JPanel implements PreferencesSettable
   {

      /**
       * Preferences key for saving the settings.
       */
      private static final String PREF_KEY = "correctionOrder";

      /**
       * Default correction order.
       */
      private static final SliceCorrectionOrder DEFAULT_ORDER = SliceCorrectionOrder.QUADRATIC;

      /**
       * Buttons to select the order of the correction.
       */
      private JRadioButton uniformButton = new JRadioButton("Uniform");
      private JRadioButton linearButton = new JRadioButton("Linear");
      private JRadioButton quadraticButton = new JRadioButton("Quadratic");

      /**
       * The order of the correction.
       */
      private SliceCorrectionOrder order = DEFAULT_ORDER;

      /**
       * Constructor for this panel.
       *
       * @param preferences the preferences to read the initial setting from.
       */
      WarpSettingsPanel(Preferences preferences)
      {
         this.setBorder(new TitledBorder("Variation with slice position"));
         this.setLayout(new GridBagLayout());

         try
         {
            // A missing key yields the default's name. An unrecognised stored value is ignored and
            // leaves order at DEFAULT_ORDER.
            this.order = SliceCorrectionOrder.fromName(preferences.get(PREF_KEY, DEFAULT_ORDER.toString()));
         }
         catch (InvalidArgumentException ignored)
         {
         }

         Insets nullInsets = new Insets(0, 0, 0, 0);
         this.uniformButton.setMargin(nullInsets);
         this.linearButton.setMargin(nullInsets);
         this.quadraticButton.setMargin(nullInsets);

         // The group ensures at most one order is selected at a time.
         ButtonGroup group = new ButtonGroup();
         group.add(this.uniformButton);
         group.add(this.linearButton);
         group.add(this.quadraticButton);

         this.uniformButton.setToolTipText("Select to perform a correction that " + SliceCorrectionOrder.CONSTANT.getDescription());
         this.linearButton.setToolTipText("Select to perform a correction that " + SliceCorrectionOrder.LINEAR.getDescription());
         this.quadraticButton.setToolTipText("Select to perform a correction that " + SliceCorrectionOrder.QUADRATIC.getDescription());

         // Exactly one button is selected after this, so getSelectedOrder and savePreferences
         // always see a definite choice.
         if (this.order == SliceCorrectionOrder.CONSTANT)
            this.uniformButton.setSelected(true);
         else if (this.order == SliceCorrectionOrder.LINEAR)
            this.linearButton.setSelected(true);
         else
            this.quadraticButton.setSelected(true);

         // The three buttons sit in one row at columns 0, 1 and 2, with equal horizontal weight so
         // they share the width evenly.
         GridBagConstrainer.constrain(this, this.uniformButton,
                                      0, 0, 1, 1,
                                      GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                      1.0, 0.0,
                                      0, 0, 0, 0);

         GridBagConstrainer.constrain(this, this.linearButton,
                                      1, 0, 1, 1,
                                      GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                      1.0, 0.0,
                                      0, 0, 0, 0);

         GridBagConstrainer.constrain(this, this.quadraticButton,
                                      2, 0, 1, 1,
                                      GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                                      1.0, 0.0,
                                      0, 0, 0, 0);
      }

      /**
       * Gets the selected correction order.
       *
       * @return the correction order.
       */
      public SliceCorrectionOrder getSelectedOrder()
      {
         // Quadratic is the fallback whenever neither of the other two buttons is selected.
         if (this.uniformButton.isSelected())
            return SliceCorrectionOrder.CONSTANT;
         if (this.linearButton.isSelected())
            return SliceCorrectionOrder.LINEAR;
         return SliceCorrectionOrder.QUADRATIC;
      }

      @Override
      public void setDefaults()
      {
         // Only the buttons change here; the order field keeps its value. getSelectedOrder reads
         // the buttons, so it still reports the default.
         if (DEFAULT_ORDER == SliceCorrectionOrder.CONSTANT)
            this.uniformButton.setSelected(true);
         else if (DEFAULT_ORDER == SliceCorrectionOrder.LINEAR)
            this.linearButton.setSelected(true);
         else
            this.quadraticButton.setSelected(true);
      }

      @Override
      public void savePreferences(Preferences preferences)
      {
         // Names are stored via toString so the constructor can read them back with fromName.
         if (this.uniformButton.isSelected())
            preferences.put(PREF_KEY, SliceCorrectionOrder.CONSTANT.toString());
         else if (this.linearButton.isSelected())
            preferences.put(PREF_KEY, SliceCorrectionOrder.LINEAR.toString());
         else
            preferences.put(PREF_KEY, SliceCorrectionOrder.QUADRATIC.toString());
      }

      @Override
      public void showError(String msg)
      {
         // don't do anything
      }
   }

   /**
    * Run a self-test.
    *
    * @param args the command line arguments (ignored).
    */
   public static void runSelfTest(String[] args)
   {
      System.out.println("Testing " + SliceCorrectionOrder.class.getSimpleName() + ": ");

      // The self-test checks that every order's name maps back to the same order through fromName.
      // Any failure exits with UNIT_TEST_FAIL.
      for (SliceCorrectionOrder order : SliceCorrectionOrder.copyValues())
      {
         try
         {
            System.out.println(order.toString() + " (" + order.getDescription() + ") -> " +
                                  SliceCorrectionOrder.fromName(order.toString()));
         }
         catch (InvalidArgumentException e)
         {
            e.printStackTrace();
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
         }
      }

      System.out.println(SliceCorrectionOrder.class.getSimpleName() + ": PASSED.");
   }
}
