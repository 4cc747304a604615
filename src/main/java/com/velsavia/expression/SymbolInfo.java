package com.velsavia.expression;

/**
 * Describes a built-in symbol of the expression language (a function, operator or constant) for
 * display in menus: the text shown, a description, and the text inserted into a formula.
 */
public class SymbolInfo
{
	/**
	 * The text shown for the symbol, e.g. "pow(x, y)".
	 */
	public final String displayName;

	/**
	 * A description of the symbol, e.g. "x to the power y".
	 */
	public final String description;

	/**
	 * The text inserted into a formula when the symbol is chosen, e.g. "pow(,)".
	 */
	public final String actionCommand;

	/**
	 * Creates a symbol description.
	 * @param displayName the text shown for the symbol.
	 * @param description the description of the symbol.
	 * @param actionCommand the text inserted into a formula.
	 */
	public SymbolInfo(String displayName, String description, String actionCommand)
	{
		// All three fields are public and final, so a SymbolInfo never changes after construction;
		// each string is stored as given, null included.
		this.displayName = displayName;
		this.description = description;
		this.actionCommand = actionCommand;
	}
} // class SymbolInfo
