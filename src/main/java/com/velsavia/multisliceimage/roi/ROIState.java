package com.velsavia.multisliceimage.roi;

import java.awt.Color;
import java.util.prefs.Preferences;

/**
 * An enumerated type for the states of an ROI.
 */
public enum ROIState
  {
  /**
   * The ROI has been "deleted", and should be shown in "deleted" colours.
   */
  DELETED("deleted"),

  /**
   * The ROI has been "deleted", and is selected.
   */
  DELETED_SELECTED("deleted and selected"),

  /**
   * The ROI is in its "normal" non-selected state.
   */
  NORMAL("normal"),

  /**
   * The ROI is selected.
   */
  SELECTED("selected"),

  /**
   * The ROI is editable.
   */
  EDITABLE("editable"),

  /**
   * The editable ROI is in "edit outline" state.
   */
  EDIT_OUTLINE("editing outline");

  /**
   * The preferences key for the unselected colour.
   */
  private static final String colourKey = "colour";

  /**
   * The preferences key for the selected colour.
   */
  private static final String selectedColourKey = "selectedColour";

  /**
   * The preferences key for the deleted colour.
   */
  private static final String deletedColourKey = "deletedColour";

  /**
   * The preferences key prefix for the user-defined selectable colours.
   */
  private static final String choosableColourKey = "choosableColour";

  /**
   * The default unselected colour.
   */
  static final Color DEFAULT_NORMAL_COLOUR = Color.red;

  /**
   * The default selected colour.
   */
  static final Color DEFAULT_SELECTED_COLOUR = Color.cyan;

  /**
   * The default deleted colour.
   */
  static final Color DEFAULT_DELETED_COLOUR = Color.blue;

  /**
   * The default user-definable ROI colours.
   */
  static final Color[] DEFAULT_USER_CHOOSABLE_COLOURS = new Color[]{
    Color.WHITE,
    Color.RED,
    Color.GREEN,
    Color.BLUE,
    Color.YELLOW,
    Color.MAGENTA,
    Color.CYAN,
    Color.BLACK
  };

  /**
   * An array with the currently-defined choosable colours.
   */
  private static final Color[] choosableColours = new Color[DEFAULT_USER_CHOOSABLE_COLOURS.length];

  /**
   * The colour used to draw ROIs in their normal, unselected, state.
   */
  static Color colour;

  /**
   * The colour used to draw ROIs in their selected state.
   */
  static Color selectedColour;

  /**
   * The colour used to draw "deleted" ROIs.
   */
  static Color deletedColour;

  /**
   * Runs once when the enum is first used, so the colours come from the saved preferences or the
   * defaults before any ROI is drawn.
   */
  static // class initialiser
    {
    Preferences preferences = Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");

    // initialise the static colour objects
    colour = new Color(preferences.getInt(colourKey, DEFAULT_NORMAL_COLOUR.getRGB()));
    selectedColour = new Color(preferences.getInt(selectedColourKey,
                                                  DEFAULT_SELECTED_COLOUR.getRGB()));
    deletedColour = new Color(preferences.getInt(deletedColourKey,
                                                 DEFAULT_DELETED_COLOUR.getRGB()));
    // Keys are the prefix plus a 1-based suffix, choosableColour_1 to choosableColour_8, matching
    // the numbering shown in the dialog.
    for (int i = 0; i < DEFAULT_USER_CHOOSABLE_COLOURS.length; i++)
      choosableColours[i] = new Color(preferences.getInt(choosableColourKey + "_" + Integer.toString(i + 1),
                                                         DEFAULT_USER_CHOOSABLE_COLOURS[i].getRGB()));
    } // end of static block

  /**
   * The String description of this state.
   */
  private String label;

  /**
   * Constructor for this enumerated type.
   *
   * @param label the String label for this state.
   */
  ROIState(String label)
    {
    this.label = label;
    } // constructor

  /**
   * Returns the colour to be used when drawing the ROI.
   * Each state of the ROI may have a different colour.
   *
   * @param hilite if non-zero, return the hilited colour
   *               corresponding to this number.
   * @return the colour.
   */
  public Color getDrawColor(final byte hilite)
    {
    switch (this)
      {
      case SELECTED:
      case EDITABLE:
      case EDIT_OUTLINE:
        // hilite 1 to 8 selects choosable colour 0 to 7; zero, negative or larger values fall back
        // to the state colour.
        if (hilite > 0 && hilite <= DEFAULT_USER_CHOOSABLE_COLOURS.length)
          return choosableColours[hilite - 1];
        return selectedColour;
      // Deleted ROIs ignore hilite, so a user colour never hides the deleted state.
      case DELETED:
      case DELETED_SELECTED:
        return deletedColour;
      default: // NORMAL
        if (hilite > 0 && hilite <= DEFAULT_USER_CHOOSABLE_COLOURS.length)
          return choosableColours[hilite - 1];
        return colour;
      }
    } // end of getDrawColor() method

  /**
   * Returns the number of choosable colours.
   *
   * @return the number of choosable colours.
   */
  public static int getNChoosableColours()
    {
    // The count is fixed by the defaults array, which also sizes choosableColours, so the two
    // arrays always have the same length.
    return DEFAULT_USER_CHOOSABLE_COLOURS.length;
    } // end of getNChoosableColours() method

  /**
   * Gets one of the choosable colours.
   *
   * @param i the 0-indexed index of the colour, which must be
   *          no more than one less than the  number of available colours
   *          given by {@link #getNChoosableColours() NChoosableColours()}.
   * @return the colour.
   */
  public static Color getChoosableColour(final int i)
    {
    // Indices outside 0 to getNChoosableColours()-1 throw ArrayIndexOutOfBoundsException.
    return choosableColours[i];
    }

  /**
   * Sets one of the choosable colours.
   *
   * @param i     the 0-indexed index of the colour, which must be
   *              no more than one less than the  number of available colours
   *              given by {@link #getNChoosableColours() NChoosableColours()}.
   * @param color the colour to set.
   */
  public static void setChoosableColor(final int i, final Color color)
    { choosableColours[i] = color;
    }

  /**
   * Sets the unselected colour.
   *
   * @param colour the colour to set.
   */
  public static void setColor(final java.awt.Color colour)
    { ROIState.colour = colour;
    }

  /**
   * Sets the selected colour.
   *
   * @param colour the colour to set.
   */
  public static void setSelectedColor(final java.awt.Color colour)
    { ROIState.selectedColour = colour;
    }

  /**
   * Sets the deleted colour.
   *
   * @param colour the colour to set.
   */
  public static void setDeletedColor(final java.awt.Color colour)
    { ROIState.deletedColour = colour;
    }

  /**
   * Saves the drawing colours to the Java Preferences.
   */
  static void savePreferences()
    {
    // Only writes the current static values; the setters alone never persist, so changes are lost
    // unless this is called.
    final Preferences preferences = Preferences.userRoot().node("/com/velsavia/multisliceimage/roi");
    preferences.putInt(colourKey, colour.getRGB());
    preferences.putInt(selectedColourKey, selectedColour.getRGB());
    preferences.putInt(deletedColourKey, deletedColour.getRGB());
    for (int i = 0; i < DEFAULT_USER_CHOOSABLE_COLOURS.length; i++)
      preferences.putInt(choosableColourKey + "_" + Integer.toString(i + 1), choosableColours[i].getRGB());
    } // end of savePreferences() method

  public String toString()
    { return label;
    }
  }
