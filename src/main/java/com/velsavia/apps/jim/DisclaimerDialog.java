package com.velsavia.apps.jim;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * The modal disclaimer shown at start-up until the user ticks that it need not be shown again
 * (stored as {@code disclaimerAcknowledged} in Jim's preferences). Declining ends the program.
 */
final class DisclaimerDialog extends JDialog
{
    /**
     * The text of the disclaimer.
     */
    private static final String TEXT =
        "This software is provided for research use. It is not a medical device and has not been " +
        "approved for clinical diagnosis or treatment.\n\n" +
        "Results obtained with it must not be used as the sole basis for clinical decisions. " +
        "The software is provided \"as is\", without warranty of any kind.";

    /**
     * The preference key that records the acknowledgement.
     */
    static final String ACKNOWLEDGED_KEY = "disclaimerAcknowledged";

    /**
     * Shows the disclaimer (modal) and returns when the user has accepted it; declining exits.
     *
     * @param owner the owner, or null.
     */
    DisclaimerDialog(final Frame owner)
    {
        super(owner, "Disclaimer", true);
        // Closing the window does nothing, so the dialog can end only through Accept or Decline.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final JTextArea text = new JTextArea(TEXT, 8, 48);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        final JCheckBox dontShow = new JCheckBox("Do not show this again");
        final JButton accept = new JButton("Accept");
        final JButton decline = new JButton("Decline");
        accept.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The preference is written only when the box is ticked; accepting without ticking
                // it leaves the key unset.
                if (dontShow.isSelected())
                    Preferences.userRoot().node(Jim.preferencesPath).putBoolean(ACKNOWLEDGED_KEY, true);
                DisclaimerDialog.this.dispose();
            }
        });
        decline.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                DisclaimerDialog.this.dispose();
                // Exits only when there is no owner; with an owner, declining just disposes the
                // dialog and the constructor returns as it does after Accept.
                if (owner == null)
                    System.exit(com.velsavia.platform.ExitCode.NORMAL.getCode());
            }
        });
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(dontShow);
        buttons.add(decline);
        buttons.add(accept);
        this.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        this.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter accepts.
        this.getRootPane().setDefaultButton(accept);
        this.pack();
        this.setLocationRelativeTo(owner);
        // The dialog is modal, so this call blocks and the constructor returns only after one of
        // the buttons has disposed it.
        this.setVisible(true);
    }
} // class DisclaimerDialog
