package com.velsavia.dicom.net;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The descriptor for a remote node involved in a DICOM network conversation.
 * <p>
 * A node consists of:
 * <ul>
 * <li>a name for the remote peer
 * <li>an Internet address
 * <li>a port number on which the remote peer listens
 * <li>the Application Entity (AE) title of the remote peer
 * </ul>
 * <p>
 * The user preferences are used to store this information.
 */
public class DicomNode {
	/**
	 * All nodes are kept as one string under the key remoteNodes at this user-preferences path.
	 */
	static final String PREFS_PATH = "/com/velsavia/dicom/network";
	private static final String PREFS_KEY_NODES = "remoteNodes";
	public static final String REMOTE_NODE_KEY = "remoteNode";

	// private members
	private final String name;
	private final InetAddress address;
	private final int port;
	private final String aeTitle;

	/**
	 * Constructor.
	 *
	 * @param name    A string giving the name of this node.
	 * @param address the I/P address of this node.
	 * @param port    the port number on which the remote peer at this node listens.
	 * @param aeTitle the AE title for the remote peer at this node.
	 * @throws InvalidArgumentException if any of the arguments are invalid.
	 */
	public DicomNode(final String name,
					 final InetAddress address,
					 final int port,
					 final String aeTitle)
			throws InvalidArgumentException {
		// A node needs a non-empty name without ',' or ';', a positive port and an AE title of
		// 1 to 16 characters. The address is stored as given.
		if (name == null || name.length() < 1) {
			throw new InvalidArgumentException("invalid configuration name");
		} else if (name.indexOf(',') >= 0 || name.indexOf(';') >= 0) {
			throw new InvalidArgumentException("invalid configuration name: " + name);
		} else
			this.name = name;
		if (port <= 0) {
			throw new InvalidArgumentException("invalid port number: " + port);
		} else
			this.port = port;
		if (aeTitle.length() < 1) {
			throw new InvalidArgumentException("no AE title");
		} else if (aeTitle.length() > 16) {
			throw new InvalidArgumentException("\"" + aeTitle + "\"" +
					" is not a valid AE title: max is 16 chars");
		} else
			this.aeTitle = aeTitle;

		this.address = address;
	} // end of DicomNode constructor

	/**
	 * Gets the name of this node.
	 *
	 * @return this Node's name string.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the I/P address of this node.
	 *
	 * @return this Node's I/P address.
	 */
	public InetAddress getAddress() {
		return this.address;
	}

	/**
	 * Gets the port number of this node.
	 *
	 * @return this Node's port number.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * Gets the Application Entity title of this node.
	 *
	 * @return this Node's AE title.
	 */
	public String getAeTitle() {
		return this.aeTitle;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DicomNode) {
			final DicomNode other = (DicomNode) obj;
			// Two nodes are equal exactly when their names match, case-sensitively. hashCode also
			// depends on the name alone, so the two stay consistent.
			return this.name.compareTo(other.name) == 0;
		} else return false;
	}

	@Override
	public int hashCode() {
		// This is the sum of the name's character codes; for example "ab" gives 97 + 98 = 195.
		int hash = 0;
		for (int i = 0; i < this.name.length(); i++)
			hash += this.name.charAt(i);

		return hash;
	}

	/**
	 * Parses a list of nodes from a String.
	 *
	 * @param string a String that should contain a delimited series of
	 *               nodes.
	 * @return a List of the parsed nodes, an empty List if the string is null,
	 *         or null if the string is blank.
	 * @throws InvalidArgumentException if there was a problem creating nodes from the string.
	 */
	static List parseNodeList(final String string)
			throws InvalidArgumentException {
		// A null input gives an empty list but a blank one gives null. loadNodes passes "" when
		// nothing is stored, so callers see null for no nodes.
		if (string == null)
			return new LinkedList();
		String s = string.trim();
		if (s.length() == 0)
			return null;

		List nodeList = new LinkedList();
		int delimIndex;
		// Nodes are separated by ';', so a field value containing ';' would split a node in two.
		while ((delimIndex = s.indexOf(";")) > 0) {
			// remove initial node string from the input string
			String nodeString = s.substring(0, delimIndex);
			nodeList.add(parseNode(nodeString));
			s = s.substring(delimIndex + 1);
		}
		// add the remaining node
		nodeList.add(parseNode(s));

		return nodeList;
	}

	/**
	 * Parses a single node from a String.
	 *
	 * @param nodeString the string from which to parse the new node.
	 * @return the new parsed node.
	 * @throws InvalidArgumentException if there is a problem parsing the node from the string.
	 */
	static DicomNode parseNode(final String nodeString)
			throws InvalidArgumentException {
		int nameIndex = nodeString.indexOf("name="); // see if we've got a name in this remote node
		String name;
		if (nameIndex >= 0) {
			String s = nodeString.substring(nameIndex + "name=".length());
			int commaIndex = s.indexOf(",");
			if (commaIndex >= 0)
				name = s.substring(0, commaIndex).trim();
			else
				throw new InvalidArgumentException("couldn't parse name in Remote Node");
			s = s.substring(commaIndex);

			// look for the I/P address
			int inetAddressIndex = s.indexOf("inetAddress=");
			if (inetAddressIndex >= 0) {
				String s1 = s.substring(inetAddressIndex + "inetAddress=".length());
				int addrDelimIndex = s1.indexOf(","); // find where the address ends
				if (addrDelimIndex >= 0) {
					InetAddress address;
					try {
						address = DicomNode.parseAddress(s1.substring(0, addrDelimIndex).trim());
					} catch (UnknownHostException uhe) {
						throw new InvalidArgumentException("bad i/p address: " + s1.substring(0, addrDelimIndex).trim());
					}
					s = s1.substring(addrDelimIndex); // now to find the port
					int portIndex = s.indexOf("port=");
					if (portIndex >= 0) {
						String s2 = s.substring(portIndex + "port=".length());
						int portDelimIndex = s2.indexOf(","); // find where the port string ends
						if (portDelimIndex >= 0) {
							int port;
							try {
								port = Integer.parseInt(s2.substring(0, portDelimIndex).trim());
							} catch (NumberFormatException nfe) {
								throw new InvalidArgumentException("couldn't get port number from " + "\"" + s2.substring(0, portDelimIndex) + "\"");
							}
							s = s2.substring(portDelimIndex); // now to find the AETtile
							int aeTitleIndex = s.indexOf("AETitle=");
							if (aeTitleIndex >= 0) {
								// The AE title is the whole rest of the string, so it may contain
								// commas.
								String aeTitle = s.substring(aeTitleIndex + "AETitle=".length()).trim();
								return new DicomNode(name, address, port, aeTitle);
							} else
								throw new InvalidArgumentException("couldn't parse Application Entity Title in Remote Node");
						} else
							throw new InvalidArgumentException("couldn't parse port in Remote Node");
					} else
						throw new InvalidArgumentException("couldn't parse port in Remote Node");
				} else
					throw new InvalidArgumentException("couldn't parse I/P address in Remote Node");
			} else
				throw new InvalidArgumentException("couldn't parse I/P address in Remote Node");
		} else
			throw new InvalidArgumentException("couldn't parse name in Remote Node");
	}

	/**
	 * Loads a list of Remote Nodes from the user preferences.
	 *
	 * @return the List of Dicom nodes stored in the user preferences, or null if none are stored.
	 * @throws InvalidArgumentException if there is a problem with the node preferences.
	 */
	public static List loadNodes()
			throws InvalidArgumentException {
		Preferences prefs = Preferences.userRoot().node(PREFS_PATH);
		return parseNodeList(prefs.get(PREFS_KEY_NODES, ""));
	}

	/**
	 * Saves a list of Remote Nodes to the user preferences.
	 *
	 * @param nodes the list of nodes to be saved.
	 */
	public static void saveNodes(final List nodes) {
		Preferences prefs = Preferences.userRoot().node(PREFS_PATH);
		prefs.put(PREFS_KEY_NODES, formatNodes(nodes));
	}

	/**
	 * Formats a List of nodes for a preferences file string.
	 *
	 * @param nodes the list of nodes to be saved.
	 * @return the formatted string.
	 */
	static String formatNodes(final List nodes) {
		StringBuilder s = new StringBuilder();
		if (nodes != null) {
			int nNodes = nodes.size();
			DicomNode node = null;
			// The list's monitor is held while reading, for callers that synchronize on the same
			// list.
			synchronized (nodes) {
				for (int i = 0; i < nNodes; i++) {
					node = (DicomNode) nodes.get(i);
					// Each node is written by toString, which parseNode reads back. A ';' goes
					// only between nodes, never after the last.
					s.append(node.toString());
					if (i != nNodes - 1)
						s.append(";");
				} // end of for loop
			} // end of lock on nodes
		}
		return s.toString();
	}

	/**
	 * Returns a string describing this RemoteNode object.
	 * This can be parsed to restore a RemoteNode.
	 *
	 * @return A delimited string describing this RemoteNode.
	 */
	@Override
	public String toString() {
		// The fields are written in the order parseNode requires.
		StringBuilder s = new StringBuilder("name=" + this.name);
		s.append(",");
		s.append("inetAddress=" + formatAddress(this.address));
		s.append(",");
		s.append("port=" + this.port);
		s.append(",");
		s.append("AETitle=" + this.aeTitle);
		return s.toString();
	}

	/**
	 * Self test for this class.
	 *
	 * @param args command line arguments (ignored).
	 */
	public static void selfTest(String[] args) {
		final String thisClass = "RemoteNode";

		// Round-trips nodes through toString/parseNode and formatNodes/parseNodeList. Any failure
		// exits with the unit-test failure code.
		try {
			// first, test a single node
			String name = "MRI3";
			InetAddress address = DicomNode.parseAddress("203.0.113.63");
			int port = 1024;
			String aeTitle = "PEER_STORAGE";
			DicomNode node = null;
			try {
				node = new DicomNode(name, address, port, aeTitle);
				System.out.println(thisClass + ": created " + thisClass + "  " + node.toString());
			} catch (InvalidArgumentException iae) {
				System.err.println(thisClass + ": ERROR: " + iae.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}

			// now test restoring string
			String s = node.toString();
			try {
				DicomNode restored = DicomNode.parseNode(s);
				System.out.println(thisClass + ": restored " + thisClass + " " + restored.toString());
			} catch (InvalidArgumentException iae) {
				System.err.println(thisClass + ": ERROR: " + iae.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}

			// now test a list of nodes
			List nodes = new LinkedList();
			nodes.add(node);
			name = "mri7";
			address = DicomNode.parseAddress("203.0.113.67");
			port = 1186;
			aeTitle = "TEST_STORAGE";
			try {
				node = new DicomNode(name, address, port, aeTitle);
				System.out.println(thisClass + ": created " + thisClass + "  " + node.toString());
			} catch (InvalidArgumentException iae) {
				System.err.println(thisClass + ": ERROR: " + iae.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}

			// now test restoring string
			s = node.toString();
			try {
				DicomNode restored = DicomNode.parseNode(s);
				System.out.println(thisClass + ": restored " + thisClass + " " + restored.toString());
			} catch (InvalidArgumentException iae) {
				System.err.println(thisClass + ": ERROR: " + iae.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			nodes.add(node);

			// test formatting a string for a list of nodes
			String formatted = DicomNode.formatNodes(nodes);
			System.out.println(thisClass + ": all nodes: " + formatted);
			try {
				nodes = DicomNode.parseNodeList(DicomNode.formatNodes(nodes));
			} catch (InvalidArgumentException iae) {
				System.err.println(thisClass + ": ERROR: " + iae.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			for (int i = 0; i < nodes.size(); i++) {
				System.out.println(thisClass + ": restored " + ((DicomNode) nodes.get(i)).toString());
			}

			System.out.println(thisClass + ": PASSED.");
		} catch (UnknownHostException uhe) {
			System.err.println(thisClass + ": ERROR: " + uhe.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
	}

	/**
	 * Saves this node.
	 *
	 * @param node the new node to save.
	 * @throws InvalidArgumentException if this node has the same name
	 *                                  as another node already saved.
	 */
	static void addNode(DicomNode node) throws InvalidArgumentException {
		// A load failure is passed on, so unreadable stored nodes are not overwritten.
		List nodes = loadNodes();
		if (nodes == null)
			nodes = new LinkedList();
		// Names are kept unique here by an exact, case-sensitive match. deleteNodeNamed and
		// findNode rely on that by acting on the first match only.
		for (int i = 0; i < nodes.size(); i++) {
			DicomNode node1 = (DicomNode) nodes.get(i);
			if (node.getName().compareTo(node1.getName()) == 0)
				throw new InvalidArgumentException("duplicate node name: " + node.getName());
		}
		nodes.add(node);
		saveNodes(nodes);
	}

	/**
	 * Removes this node permanently from the user preferences.
	 *
	 * @param node the node to be removed.
	 * @throws InvalidArgumentException if there is a problem with the stored
	 *                                  node preferences.
	 */
	static void removeNode(DicomNode node) throws InvalidArgumentException {
		DicomNode.deleteNodeNamed(node.getName());
	}

	/**
	 * Deletes the named node from the user preferences.
	 *
	 * @param nodeName the name of the node to be deleted.
	 * @throws InvalidArgumentException if there is a problem with the stored
	 *                                  node preferences.
	 */
	static void deleteNodeNamed(String nodeName)
			throws InvalidArgumentException {
		List nodes = loadNodes();
		if (nodes == null)
			return;
		for (int i = 0; i < nodes.size(); i++) {
			DicomNode node = (DicomNode) nodes.get(i);
			if (node.getName().compareTo(nodeName) == 0) {
				// The list is saved only when a node was removed, so an unknown name leaves the
				// preferences untouched.
				nodes.remove(i);
				saveNodes(nodes);
				return;
			}
		}
	}

	/**
	 * Finds a named node from the user preferences.
	 *
	 * @param nodeName the name of the node to be found.
	 * @return the DicomNode found, or null if not found.
	 * @throws InvalidArgumentException if there is a problem with the stored
	 *                                  node preferences.
	 */
	public static DicomNode findNode(String nodeName)
			throws InvalidArgumentException {
		List nodes = loadNodes();
		if (nodes == null)
			return null;
		for (int i = 0; i < nodes.size(); i++) {
			DicomNode node = (DicomNode) nodes.get(i);
			if (node.getName().compareTo(nodeName) == 0)
				return node;
		}
		return null;
	}

	/**
	 * Parses a string representation for an internet address.
	 * The string representation is a dotted set of byte values,
	 * eg: "10.0.0.1".
	 *
	 * @param addressString the address string to parse.
	 * @return the new InetAddress.
	 * @throws UnknownHostException if the string was bad.
	 */
	public static InetAddress parseAddress(final String addressString)
			throws UnknownHostException {
		List addressBytes = new LinkedList();
		String s = addressString;
		try {
			int dotIndex;
			// Each dotted field must be 0 to 255. The field count sets the address length: 4
			// fields give an IPv4 address and 16 an IPv6 one, and InetAddress.getByAddress rejects
			// other counts with UnknownHostException.
			while ((dotIndex = s.indexOf(".")) > 0) {
				short addressByteValue = Short.parseShort(s.substring(0, dotIndex)); // may throw NumberFormatException
				if (addressByteValue < 0 || addressByteValue > 255)
					throw new UnknownHostException("bad I/P address field value \"" + addressByteValue + "\"");
				// Values 128 to 255 become negative bytes; for example 255 is stored as -1, and
				// formatAddress undoes this.
				addressBytes.add((byte) (addressByteValue & 0xff));
				s = s.substring(dotIndex + 1);
			}
            // add the remaining address byte
            short addressByteValue = Short.parseShort(s); // may throw NumberFormatException
            if (addressByteValue < 0 || addressByteValue > 255)
                throw new UnknownHostException("bad I/P address field value \"" + addressByteValue + "\"");
            addressBytes.add((byte) (addressByteValue & 0xff));
        }
        catch (NumberFormatException nfe1) {
            // Non-numeric fields, such as a host name, are reported as UnknownHostException so
            // callers have one exception to handle.
            throw new UnknownHostException("bad I/P address value \"" + s + "\" " + nfe1.getMessage());
        }

        // build up the address
        byte[] addressByteBuf = new byte[addressBytes.size()];
		for (int i = 0; i < addressBytes.size(); i++)
			addressByteBuf[i] = ((Byte) addressBytes.get(i)).byteValue();

		return InetAddress.getByAddress(addressByteBuf);
	}

	/**
	 * Formats an InetAddress for a string.
	 *
	 * @param address the address to be formatted.
	 * @return the formatted string.
	 */
	private static String formatAddress(InetAddress address) {
		byte[] addressBytes = address.getAddress();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < addressBytes.length; i++) {
			// Masking with 0xff reads each byte as unsigned, so -1 prints as 255 and the string
			// parses back with parseAddress.
			s.append(Integer.toString(addressBytes[i] & 0xff));
			if (i != addressBytes.length - 1)
				s.append(".");
		}
		return s.toString();
	}
}
