package com.velsavia.util;

import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.platform.Startup;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * An ordered list of named items of information about an image or a slice, each name
 * appearing once. In a file, each item is written as its name and then its value, each a
 * zero-terminated string, and the list ends with an empty name.
 */
public class InfoList implements Iterable<InfoItem>, Cloneable
{
	/** The items, in the order in which they were first put. */
	private ArrayList<InfoItem> items = new ArrayList<InfoItem>();

	/**
	 * Creates an empty list.
	 */
	public InfoList()
	{
	}

	/**
	 * Reads a list written by {@link #write}.
	 * @param in the input, positioned at the start of the list.
	 * @throws IOException on an I/O error or if the input ends within the list.
	 */
	public InfoList(DataInput in)
		throws IOException
	{
		// An empty name ends the list. A repeated name replaces the earlier value in its place
		// rather than adding an item.
		for (String name = readString(in); name.length() != 0; name = readString(in))
			this.putInfo(name, readString(in));
	}

	/**
	 * Reads a zero-terminated UTF-8 string.
	 * @param in the input.
	 * @return the string, without its terminator.
	 * @throws IOException on an I/O error or at the end of the input.
	 */
	private static String readString(DataInput in)
		throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// readByte throws EOFException if the input ends before the zero terminator.
		for (byte b = in.readByte(); b != 0; b = in.readByte())
			bytes.write(b);
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Finds the index of the item with a name.
	 * @param name the name.
	 * @return the index, or -1 if there is no such item.
	 */
	private int indexOf(String name)
	{
		for (int i = 0; i < this.items.size(); i++)
			if (this.items.get(i).getName().equals(name))
				return i;
		return -1;
	}

	/**
	 * Puts an item; an item with the same name is replaced in its place.
	 * @param name the name.
	 * @param value the value.
	 */
	public void putInfo(String name, String value)
	{
		// The search is linear, so each put costs time in proportion to the number of items.
		int i = this.indexOf(name);
		if (i < 0)
			this.items.add(new InfoItem(name, value));
		else
			this.items.set(i, new InfoItem(name, value));
	}

	/**
	 * Puts an integer item; an item with the same name is replaced.
	 * @param name the name.
	 * @param value the value.
	 */
	public void putInfo(String name, int value)
	{
		this.putInfo(name, Integer.toString(value));
	}

	/**
	 * Puts a long integer item; an item with the same name is replaced.
	 * @param name the name.
	 * @param value the value.
	 */
	public void putInfo(String name, long value)
	{
		this.putInfo(name, Long.toString(value));
	}

	/**
	 * Puts a date item, in the form of {@link Date#toString()}; an item with the same name
	 * is replaced.
	 * @param name the name.
	 * @param value the date.
	 */
	public void putInfo(String name, Date value)
	{
		this.putInfo(name, value.toString());
	}

	/**
	 * Puts a floating-point item; an item with the same name is replaced.
	 * @param name the name.
	 * @param value the value.
	 */
	public void putInfo(String name, float value)
	{
		this.putInfo(name, Float.toString(value));
	}

	/**
	 * Gets the value of an item.
	 * @param name the name.
	 * @return the value.
	 * @throws InfoNotFoundException if there is no item with that name.
	 */
	public String getInfo(String name)
		throws InfoNotFoundException
	{
		int i = this.indexOf(name);
		if (i < 0)
			throw new InfoNotFoundException("info item \"" + name + "\" not found");
		return this.items.get(i).getValue();
	}

	/**
	 * Removes an item; nothing happens if there is none with that name.
	 * @param name the name.
	 */
	public void removeInfo(String name)
	{
		int i = this.indexOf(name);
		if (i >= 0)
			this.items.remove(i);
	}

	/**
	 * Puts all the items of another list into this one, replacing those with the same names.
	 * @param other the other list.
	 */
	public void append(InfoList other)
	{
		// Iterating over a copy keeps a.append(a) from walking the list it changes.
		for (InfoItem item : new ArrayList<InfoItem>(other.items))
			this.putInfo(item.getName(), item.getValue());
	}

	/**
	 * Gets the number of items.
	 * @return the number of items.
	 */
	public int size()
	{
		return this.items.size();
	}

	/**
	 * Iterates over the items in order.
	 * @return the iterator.
	 */
	@Override
	public Iterator<InfoItem> iterator()
	{
		// The iterator's remove changes this list directly.
		return this.items.iterator();
	}

	/**
	 * Writes the list in the form that {@link #InfoList(DataInput)} reads.
	 * @param out the output.
	 * @throws IOException on an I/O error.
	 */
	public void write(DataOutput out)
		throws IOException
	{
		for (InfoItem item : this.items)
		{
			// Each item is written as its UTF-8 name followed by a zero byte. An item whose name
			// is empty would end the list early when read back.
			out.write(item.getName().getBytes(StandardCharsets.UTF_8));
			out.writeByte(0);
			out.write(item.getValue().getBytes(StandardCharsets.UTF_8));
			out.writeByte(0);
		}
		// The final zero byte is the empty name that ends the list. For example, one item "a"="1"
		// is written as 61 00 31 00 00.
		out.writeByte(0);
	}

	/**
	 * Moves the items that every one of a set of lists holds with the same value out of
	 * those lists into a new list.
	 * @param lists the lists (e.g. one per slice); null entries are skipped.
	 * @return the list of the items common to all the lists.
	 */
	public static InfoList sortInfo(InfoList[] lists)
	{
		// For example, lists {a=1, b=2} and {a=1, b=3} give the common list {a=1} and are left as
		// {b=2} and {b=3}. If every entry is null, or the array is empty, an empty list is
		// returned and nothing is changed.
		InfoList common = new InfoList();
		InfoList first = null;
		for (InfoList list : lists)
			if (list != null)
			{
				first = list;
				break;
			}
		if (first == null)
			return common;
		// Only items of the first non-null list can be common, and the common list keeps their
		// order.
		for (InfoItem item : first.items)
		{
			boolean everywhere = true;
			for (InfoList list : lists)
			{
				if (list == null)
					continue;
				int i = list.indexOf(item.getName());
				if (i < 0 || !list.items.get(i).getValue().equals(item.getValue()))
				{
					everywhere = false;
					break;
				}
			}
			if (everywhere)
				common.putInfo(item.getName(), item.getValue());
		}
		// Removal waits until the scan is over. Removing during the scan would change first.items
		// while it is being iterated.
		for (InfoItem item : common.items)
			for (InfoList list : lists)
				if (list != null)
					list.removeInfo(item.getName());
		return common;
	}

	/**
	 * Makes an HTML fragment of the items, one a line, with bold names.
	 * @return the HTML.
	 */
	public String toHTML()
	{
		StringBuilder sb = new StringBuilder();
		for (InfoItem item : this.items)
			sb.append("<b>").append(escape(item.getName())).append("</b>: ")
				.append(escape(item.getValue())).append("<br>").append(Startup.NEW_LINE);
		return sb.toString();
	}

	/**
	 * Escapes the characters that HTML gives a meaning.
	 * @param s the text.
	 * @return the escaped text.
	 */
	private static String escape(String s)
	{
		// "&" is replaced first so that the "&" of "&lt;" and "&gt;" is not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Gives the items one a line, as "name: value".
	 * @return the text.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (InfoItem item : this.items)
			sb.append(item.getName()).append(": ").append(item.getValue()).append(Startup.NEW_LINE);
		return sb.toString();
	}

	/**
	 * Copies the list; the copy has its own list of the (unchangeable) items.
	 * @return the copy.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone()
	{
		try
		{
			InfoList copy = (InfoList) super.clone();
			// Without this line the copy would share the same ArrayList, and a put on one would
			// show in the other. The items themselves are never changed, so they can be shared.
			copy.items = (ArrayList<InfoItem>) this.items.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	}
}
