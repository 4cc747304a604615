package com.velsavia.license;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog in which the user names the licence server to connect to. The name is
 * kept in the user's preferences.
 */
public class LicenseDialog extends JDialog
{
	/** The preferences key under which the licence server's host name is kept. */
	static final String SERVER_KEY = "licenseServer";

	/** The field for the server's host name. */
	private final JTextField serverField;

	/** True unless the user pressed Connect. */
	private boolean cancelled = true;

	/**
	 * Creates the dialog.
	 * @param owner the owning dialog, or null.
	 */
	public LicenseDialog(JDialog owner)
	{
		// true makes the dialog modal, so setVisible(true) blocks until it is disposed.
		super(owner, "Connect to License Server", true);
		// This is the node getServerAddress reads, so a name saved here is used by the next
		// lookup.
		Preferences prefs = Preferences.userRoot().node(License.PREFS_NODE_PATH);
		// The empty default means no server has been named yet.
		this.serverField = new JTextField(prefs.get(SERVER_KEY, ""), 24);

		JPanel fieldPanel = new JPanel(new FlowLayout());
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fieldPanel.add(new JLabel("License server host:"));
		fieldPanel.add(this.serverField);

		JButton connectButton = new JButton("Connect");
		connectButton.addActionListener(e -> {
			// This is set before dispose, so isCancelled is already false when setVisible returns.
			this.cancelled = false;
			// The text is trimmed, so a blank entry is stored as empty and later read as no
			// server.
			prefs.put(SERVER_KEY, this.serverField.getText().trim());
			this.dispose();
		});
		JButton cancelButton = new JButton("Cancel");
		// Cancel, like closing the window, leaves cancelled true and the preferences unchanged.
		cancelButton.addActionListener(e -> this.dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(connectButton);
		buttonPanel.add(cancelButton);

		this.getContentPane().add(fieldPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter presses Connect.
		this.getRootPane().setDefaultButton(connectButton);
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Tells whether the user closed the dialog without choosing Connect.
	 * @return true if cancelled.
	 */
	public boolean isCancelled()
	{
		return this.cancelled;
	}

	/**
	 * Gets the address of the licence server named in the user's preferences.
	 * @return the address, or null if no server has been named.
	 * @throws UnknownHostException if the named server's address cannot be found.
	 */
	public static InetAddress getServerAddress()
		throws UnknownHostException
	{
		String host = Preferences.userRoot().node(License.PREFS_NODE_PATH).get(SERVER_KEY, "");
		// An empty name returns null without trying a lookup.
		if (host.isEmpty())
			return null;
		// Name resolution here can block.
		return InetAddress.getByName(host);
	}
}
