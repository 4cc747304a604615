package com.velsavia.apps.jim;

import com.velsavia.license.License;
import com.velsavia.util.Build;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The splash window: the program name, its version and the licence it runs under. It is shown
 * while Jim starts, and again from Help &gt; About. A click closes it.
 */
final class SplashDialog extends JDialog
{
    /**
     * Builds the splash window.
     *
     * @param owner     the owner, or null.
     * @param program   the program name.
     * @param license   the licence, or null if none is known.
     * @param autoClose true if the window closes itself (at start-up) rather than on a click only.
     */
    SplashDialog(final Frame owner, final String program, final License license, final boolean autoClose)
    {
        // Non-modal, so start-up goes on behind the splash.
        super(owner, program, false);
        // No title bar, so the window has no close button of its own.
        this.setUndecorated(true);
        final JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBackground(Color.BLACK);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY, 2),
                                                           BorderFactory.createEmptyBorder(24, 48, 24, 48)));
        final JLabel name = new JLabel(program, SwingConstants.CENTER);
        name.setForeground(Color.WHITE);
        // Keeps the family of the label's default font, only bold at 36 points.
        name.setFont(name.getFont().deriveFont(Font.BOLD, 36.0F));
        panel.add(name, BorderLayout.NORTH);
        final JLabel version = new JLabel("version " + Build.getVersion(), SwingConstants.CENTER);
        version.setForeground(Color.LIGHT_GRAY);
        panel.add(version, BorderLayout.CENTER);
        final StringBuilder licence = new StringBuilder();
        if (license != null)
        {
            licence.append("licensed for ").append(license.getProgram()).append(' ').append(license.getVersion());
            if (license.getExpiry() != null)
                licence.append(", expires ").append(DateFormat.getDateInstance().format(license.getExpiry()));
        }
        // With no licence text, a single space keeps the bottom row's height, so the layout
        // matches the licensed case.
        final JLabel licenceLabel = new JLabel(licence.length() == 0 ? " " : licence.toString(), SwingConstants.CENTER);
        licenceLabel.setForeground(Color.LIGHT_GRAY);
        panel.add(licenceLabel, BorderLayout.SOUTH);
        this.getContentPane().add(panel);
        panel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // A click anywhere on the panel closes the window.
                SplashDialog.this.dispose();
            }
        });
        if (!autoClose)
            this.setModal(false);
        // Packed before positioning, so the size is known when centring. A null owner centres the
        // window on the screen.
        this.pack();
        this.setLocationRelativeTo(owner);
    }
} // class SplashDialog
