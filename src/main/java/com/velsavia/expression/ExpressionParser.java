package com.velsavia.expression;

import com.velsavia.platform.ExitCode;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Parser for a simple expression language: builds a parse tree.
 * <i>expression</i> := <i>additive</i>;
 * <i>additive</i>   := <i>multiplicative</i> + | - <i>multiplicative</i>;
 * <i>multiplicative</i> := <i>unary</i> * | / <i>unary</i>;
 * <i>unary</i>	     := - <i>primary</i> | + <i>primary</i>;
 * <i>primary</i>    := <i>name</i> | <i>constant</i> | ( <i>expression</i> );
 * where
 * <i>constant</i> is a real number;
 * <i>name</i>     is a variable or built-in constant, function or operator, ie:
 * <pre>
 * <i>name</i>     = |========================================================|
 *              |   built-in constant or function                        |
 *              |   |                                                    |
 * 		|   |   variable name                                |
 * 		|   |   |                                                |
 * 		|   |   |   unary operator                           |
 * 		|   |   |   |                                            |
 * 		|   |   |   |   dyadic (two operand) operator        |
 * 		|   |   |   |   |     		       		   |
 * <i>name</i>     = { pi, e, sin, cos, tan, atan, asin, acos, ln, exp, sqrt, abs,
 *              pow, max, min, step(,,),				   |
 *              minus, plus, +, -, *, /                            |
 *              gauss(,), rand(,)					   |
 *              diff(,)							   } 
 *             |========================================================|
 *</pre>   
 */
public class ExpressionParser
{
	/**
	 * Built-in functions.
	 */
	private static final SymbolInfo[] functions = 
	{
		new SymbolInfo("sin(x)", "sine of x", "sin()"),
		new SymbolInfo("asin(x)", "arc sine of x", "asin()"), 
		new SymbolInfo("cos(x)", "cosine of x", "cos()"), 
		new SymbolInfo("acos(x)", "arc cosine of x", "acos()"), 
		new SymbolInfo("tan(x)", "tangent of x", "tan()"), 
		new SymbolInfo("atan(x)", "arc tangent of x", "atan()"), 
		new SymbolInfo("ln(x)", "natural log of x", "ln()"), 
		new SymbolInfo("exp(x)", "exponential of x", "exp()"), 
		new SymbolInfo("pow(x, y)", "x to the power y", "pow(,)"), 
		new SymbolInfo("abs(x)", "absolute value (modulus) of x", "abs()"),
		new SymbolInfo("step(t, t0, y)", "when t>t0 returns y, otherwise returns 0", "step(,,)"),
		new SymbolInfo("max(a, b)", "maximum of a and b", "max(,)"),
		new SymbolInfo("min(a, b)", "minimum of a and b", "min(,)"),
		new SymbolInfo("diff(e, x)", "derivative of e w.r.t. x", "diff(,)"),
		new SymbolInfo("rand(a, b)", "random number between a and b", "rand(,)"),
		new SymbolInfo("gauss(m, s)", "Gaussian noise with mean m and std. dev. s", "gauss(,)"),
	};
	
	/**
	 * Returns a list of built-in functions.
	 */
	public static SymbolInfo[] getFunctions() 
	{ 
		// The copy keeps callers from changing the order or contents of the shared table.
		return functions.clone(); 
	};
	
	/**
	 * Built-in constants.
	 */
	private static final SymbolInfo[] constants = 
	{
		new SymbolInfo("pi", Double.toString(Math.PI), "pi"), 
		new SymbolInfo("e", Double.toString(Math.E), "e"), 
	};
	
	/**
	 * Returns a list of predefined constants.
	 */
	public static SymbolInfo[] getPredefinedConstants() 
	{ 
		return constants.clone(); 
	};
	
	/**
	 * Built-in operators.
	 */
	private static final SymbolInfo[] operators = 
	{
		new SymbolInfo("+", "addition", "+"), 
		new SymbolInfo("-", "subtraction", "-"), 
		new SymbolInfo("*", "multiplication", "*"), 
		new SymbolInfo("/", "division", "/"),
		new SymbolInfo("()", "parentheses", "()")
	};
	
	/**
	 * Returns a list of operators.
	 */
	public static SymbolInfo[] getOperators() { return operators.clone(); };
	
	/**
	 * Hard-coded list of built-in symbols.
	 */
	private static final String[] builtinNames = 	    
	{
		"pi", "e",
		"sin", "asin", "cos", "acos", "tan", "atan", "ln", "exp", "pow", "abs", 
		"step", "max", "min", 
		"diff",
		"rand", "gauss"
	};
	/**
	 * Set of built-in symbol names.
	 */
	private static final List builtinSet = new LinkedList();
	/**
	 * builtinSet holds the names from builtinNames only. sqrt, minus and plus are parsed as
	 * functions but do not count as built-in here.
	 */
	static
	{
		for (int i=0; i<builtinNames.length; i++)
			builtinSet.add(builtinNames[i]);
	}
	
	/**
	 * Returns whether a particular String is the name of a built-in symbol.
	 */
	public static boolean isBuiltin(String symbolName) { return builtinSet.contains(symbolName); };
	
	/**
	 * Hard coded list of built-in function names.
	 */    
	private static final String[] functionNames = 	    
	{
		"sin", "asin", "cos", "acos", "tan", "atan", "ln", "exp", "pow", "sqrt", 
		"minus", "plus", // unary +, unary -
		"abs", 
		"step", "max", "min",
		"diff",
		"rand", "gauss"
	};

	/**
	 * Operator and separator characters.
	 */
	private static final String operatorChars = " +-*/()";
	
	/**
	 * The binary operators.
	 */
	private static String[] binaryOps =
	{
		"+", "-", "*", "/"
	};

	/**
	 * List of variable names.
	 */
	private List variableNames = new LinkedList();

	/**
	 * List of variables.
	 */  	
	private List variables = new LinkedList();
	
	/**
	 * List of named constants, each a String.
	 */
	private static final List constantNames = new LinkedList();
	
	/**
	 * List of constant values, each a Constant.
	 */
	private static final List constantValues = new LinkedList();
	
	/**
	 * List of function and operator keywords, each a String.
	 */
	private static List functionTokens = new LinkedList();
	
	/**
	 * List of names of named symbols, each a String.
	 */	
	private List symbols = new LinkedList();
	
	/**
	 * The set of built-in functions, each a String.
	 */
	private List functionSet = new LinkedList();
	
	/**
	 * The set of built-in operators, each a String.
	 */
	private List binaryOpList = new LinkedList();
	
	/**
	 * The line separator from the environment.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Number of samples to be used in unit testing.
	 */
	private static final int SAMPLE_COUNT = 1000;
	
	/**
	 * Static initialiser, which initializes collections of built-in constant names.
	 */
	static
	{
		constantNames.add("pi");
		constantNames.add("e");
		constantValues.add(new Constant(Math.PI));
		constantValues.add(new Constant(Math.E));
	}
	
	/**
	 * Instantiate a parser.
	 */
	public ExpressionParser() 
	{
		/* Enter all the function and binary operator tokens into the symbol table 
			and the binary operator set */
		for ( int i = 0; i < functionNames.length; i++ )
		{
			// functionTokens is static, so every new parser appends the names again. Lookups use
			// contains(), which gives the same answer despite the repeats.
			functionTokens.add(functionNames[i]);
			functionSet.add(functionNames[i]);
			symbols.add(functionNames[i]);
		}
		for ( int i = 0; i < binaryOps.length; i++ )
		{
			binaryOpList.add(binaryOps[i]);
			symbols.add(binaryOps[i]);
		}
	}
	
	/**
	 * Method to return the number of variables.
	 * @return the number of variables.
	 */
	public int getVariableCount() { return this.variables.size(); }
	
	/**
	 * Method to return the number of constants.
	 * @return the number of constants.
	 */
	public int getConstantValueCount() { return this.constantValues.size(); }
	
	/**
	 * Method to get the list of variable names.
	 * @return the list of variable names, a List of String objects.
	 */
	public List getVariableNames() { return this.variableNames; }
	
	/**
	 * Method to get the list of constant names.
	 * @return the list of constant names, a List of String objects.
	 */
	public List getConstantNames() { return ExpressionParser.constantNames; }
	
	/**
	 * Method to get the list of variables.
	 * @return the list of variables, a List of NamedVariable objects.
	 */
	public List getVariables() { return this.variables; }
	
	/**
	 * Sets the variables to be used by the parser, and creates a local list of their 
	 * names.
	 * @param newVariables a List of NamedVariable objects.
	 * @exception IllegalArgumentException if any of the elements of the list are not 
	 * NamedVariable objects, or if there are duplicates.
	 */
	public void setVariables(List newVariables)
		throws IllegalArgumentException
	{
		this.variableNames = new LinkedList();
		// While the list is being checked, variables is null. If an exception is thrown,
		// variableNames keeps the names read so far, and variables stays null until a valid list
		// is given.
		this.variables = null;
		for (int i=0; i<newVariables.size(); i++)
		{
			if (!(newVariables.get(i) instanceof NamedVariable))
				throw new IllegalArgumentException("list contains a non-Variable Object");
			String name = ((NamedVariable)newVariables.get(i)).getName();
			// A duplicate name would make indexOf always find the first variable, so the second
			// one could never be reached.
			if (this.variableNames.contains(name))
				throw new IllegalArgumentException("list contains a duplicate variable name " + name);
			this.variableNames.add(name);
		}
		this.variables = newVariables;
		return;
	} // setVariables()
	
	/**
	 * Method to get the list of constant values.
	 * @return the list of constant values, a List of Constant objects.
	 */
	public List getConstantValues() { return ExpressionParser.constantValues; }
	
	/**
	 * Add a constant to the parser so that when parsing, expressions can use the constant.
	 * @param constantName the name of the constant.
	 * @param constantValue the value of the constant.
 	 * @exception IllegalArgumentException if the constant with this name already exists.
	 */
	public void addConstant(String constantName, double constantValue)
		throws IllegalArgumentException
	{
		if (ExpressionParser.constantNames.contains(constantName))
			throw new IllegalArgumentException("duplicate constant name \"" + constantName + "\"");
		// The constant lists are static, so a constant added through one parser is visible to
		// every parser and to later calls. A name used once can never be added again.
		ExpressionParser.constantValues.add(new Constant(constantValue));
		ExpressionParser.constantNames.add(constantName);
		return;
	} // addConstant
	
	/**
	 * Determines whether the specified String is a number.
	 * @param s the String to be tested.
	 * @return true if it is a number, or false if not.
	 */
	private boolean isNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	} // isNumber()

	/** 
	 * Determine if a String is the name of a constant.
	 * @param name the String to be tested.
	 * @return true if it is the name of a constant, otherwise false.
	 */
	private boolean isConstantName(String name)
	{
		return ExpressionParser.constantNames.contains(name);
	} // isConstantName()
	
	/** 
	 * Determines if a String corresponds to the name of a variable.
	 * @param name the String to be tested.
	 * @return true if there is a variable with the specified name, otherwise false.
	 */
	private boolean isVariableName(String name)
	{
		return this.variableNames.contains(name);
	} // isVariableName()

	/** 
	 * Determine if a String is the name of a function. 
	 * @param x the sequence of characters making up the name of the function.
	 * @return true if it is a function name, otherwise false.
	 */
	private boolean isFunctionName(String x)
	{
		return functionTokens.contains(x);
	} // isFunctionName()
	
	/**
	 * Determine if some text corresponds to an operator symbol.
	 * @param t the text to be tested.
	 * @return true if the text denotes an operator symbol, otherwise false.
	 */
	private boolean isOperator(String t)
	{
		// "minus" and "plus" count as operators, so the precedence loop in toRpn can pop them.
		// Function names do not count.
		if (t.equals("+")) return true;
		else if (t.equals("-")) return true;
		else if (t.equals("*")) return true;
		else if (t.equals("/")) return true;
		else if (t.equals("minus")) return true;
		else if (t.equals("plus")) return true;
		else return false;
	} // isOperator()
	
	/** 
	 * Determines the precedence of an operator in a String.
	 * @param t the String to be tested.
	 * @return an integer representing the precedence of the operator.
	 */
	private int precedence(String t)
	{
		// The unary operators rank highest, above * and / at 12 and + and - at 11. Anything else
		// gives 0.
		if (t.equals("*")) return 12;
		else if (t.equals("/")) return 12;
		else if (t.equals("+")) return 11;
		else if (t.equals("-")) return 11;
		else if (t.equals("minus")) return 14;	// unary minus
		else if (t.equals("plus")) return 14;	// unary plus
		else return 0;
	} // precedence()

	/** 
	 * Determine whether a String holds a left parenthesis: "("
	 * @param parens the String to be tested.
	 * @return true if it holds a left parenthesis, else false.
	 */
	private boolean isOpenParen(String parens) 
	{
		return parens.equals("(");
	} // isOpenParen()

	/** 
	 * Determine whether a String holds a right parenthesis: ")"
	 * @param parens the String to be tested.
	 * @return true if it holds a right parenthesis, else false.
	 */
	private boolean isCloseParen(String parens) 
	{
		return parens.equals(")");
	} // isCloseParen()

	/**
	 * Parses an expression.
	 * @param expression the expression in infix format.
	 * @return an Expression representing the specified expression.
	 * @exception ParseException if a parsing error occurs.
	 */	
	public Expression parse(String expression)
		throws ParseException
	{
		int nOpenBrackets = 0;	// count of the number of open brackets
		int nCloseBrackets = 0;	// count of the number of close brackets
		for (int i=0; i<expression.length(); i++)
			if (expression.charAt(i) == '(')
				nOpenBrackets++;
			else if (expression.charAt(i) == ')')
				nCloseBrackets++;
		// Only the total counts of "(" and ")" are compared, so an imbalance is reported before
		// any tokenising. For example, "(x+y)/10)" has 1 open and 2 close brackets.
		if (nOpenBrackets != nCloseBrackets)
			throw new ParseException("unbalanced parentheses");
		try
		{
			// first just try a numerical value
			Double value = Double.parseDouble(expression);
			return new Constant(value.doubleValue());
		}
		catch (Exception e)
		{
			return buildTree(toRpn(expression));
		}
	} // parse()
	
	/**
	 * Builds an expression tree from a statement in reverse-Polish format.
	 * @param s the String containing the statement in reverse-Polish format.
	 * @return the Expression that has been built.
	 * @exception ParseException if there is a parsing error.
	 */
	private Expression buildTree(String s)
		throws ParseException
	{
		if (s == null) return (Expression)null;
		Expression returnValue = null; // return value
		Stack expressionStack = new Stack();	/* holding area for operands and resulting expressions */
		// The delimiters are returned as tokens, and that includes the single spaces written by
		// toRpn. The inner loop skips them.
		StringTokenizer rpnTokens = new StringTokenizer(s, "()+-*/ ", true);
		while (rpnTokens.hasMoreTokens())
		{
			String token = rpnTokens.nextToken();
			while (token.equals(" "))	// skip spaces
				if (rpnTokens.hasMoreTokens()) 
					token = rpnTokens.nextToken(); 
				else // end of expression
				{
					// A trailing space marks the end of the RPN text. More than one item left on
					// the stack means some operands were never combined by an operator.
					if (expressionStack.size() > 1)
						throw new ParseException("invalid formula at or near \"" + s + "\"");
					else 
					{ 
						returnValue = (Expression)expressionStack.pop();
						return returnValue;
					}
				}
			
			// repair number tokens
			if (token.length() > 1 && rpnTokens.hasMoreTokens() && 
					(token.charAt(token.length()-1) == 'e' || token.charAt(token.length()-1) == 'E'))
			{	
				try
				{
					// Only the first character is checked, as a digit test. The parsed value
					// itself is not used.
					int x = Integer.parseInt(token.substring(0, 1));	// will fail if substring is not of the form "4e"
					token += rpnTokens.nextToken();	
					if (rpnTokens.hasMoreTokens())
						token += rpnTokens.nextToken();	// get the exponent
				}
				catch (NumberFormatException nfe)
				{	
					// not a number with an exponent
				}
			}
			
			// decide what to do based on token
			if (this.isNumber(token))
			{
				try
				{
					Double number = Double.parseDouble(token);
					expressionStack.push(new Constant(number.doubleValue()));
				}
				catch (NumberFormatException nfe)
				{	
					// do nothing - will not occur
				}
			}
			else if (this.isConstantName(token)) // replace constant name with value
				expressionStack.push(ExpressionParser.constantValues.get(ExpressionParser.constantNames.indexOf(token)));
			else if (this.isVariableName(token))	// variable: search list of variables and push on value
				expressionStack.push(this.variables.get(this.variableNames.indexOf(token)));
			else if (this.isFunctionName(token))
			{
				if (!expressionStack.isEmpty())
				{	
					// The top of the stack is the last argument in the RPN. For two-argument
					// functions, e2 is the second argument and e1 the first, so "pow(x,y)" becomes
					// "x y pow" and then Pow(x, y).
					Expression e2 = (Expression)expressionStack.pop();
					if (token.equals("sin"))
						expressionStack.push(new Sin(e2));
					else if (token.equals("cos"))
						expressionStack.push(new Cos(e2));
					else if (token.equals("tan"))
						expressionStack.push(new CorrectionOrder(e2));
					else if (token.equals("asin"))
						expressionStack.push(new ArcSin(e2));
					else if (token.equals("acos"))
						expressionStack.push(new ArcCos(e2));
					else if (token.equals("atan"))
						expressionStack.push(new ArcTan(e2));
					else if (token.equals("ln"))
						expressionStack.push(new NaturalLog(e2));
					else if (token.equals("exp"))
						expressionStack.push(new Exp(e2));
					else if (token.equals("sqrt"))
						expressionStack.push(new Sqrt(e2));
					else if (token.equals("minus"))
						expressionStack.push(new Negate(e2));	// unary minus
					else if (token.equals("plus"))
						expressionStack.push(e2);				// unary plus
					else if (token.equals("abs"))
						expressionStack.push(new Abs(e2));
					else if (token.equals("pow"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							expressionStack.push(new Pow(e1, e2));
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("max"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							expressionStack.push(new Max(e1, e2));
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("min"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							expressionStack.push(new Min(e1, e2));
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("rand"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							expressionStack.push(new ParametersReader(e1, e2));
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("gauss"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							expressionStack.push(new Gauss(e1, e2));
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("diff"))
					{
						if (!expressionStack.isEmpty())
						{
							Expression e1 = (Expression)expressionStack.pop();
							// The derivative is built here, at parse time. The second argument
							// must parse to a Variable, so a constant or a compound expression
							// there is rejected.
							if (e2 instanceof Variable)
							{
								if (!e1.isDifferentiable())
									throw new ParseException("expression is not differentiable");
								Expression e3 = e1.differentiate((Variable)e2);
								expressionStack.push(e3);
							}
							else
								throw new ParseException("differentiation has to be wrt. variable");
						}
						else
							throw new ParseException("only one operator for function " + token);
					}
					else if (token.equals("step"))
					{
						if (!expressionStack.isEmpty())
						{
							// The arguments are popped in reverse order, so step(t, t0, y) is
							// rebuilt as Step(t, t0, y) with e0 = t.
							Expression e1 = (Expression)expressionStack.pop();
							if (!expressionStack.isEmpty())
							{
								Expression e0 = (Expression)expressionStack.pop();
								expressionStack.push(new Step(e0, e1, e2));
							}
							else
								throw new ParseException("third operator missing for function " + token);
						}
						else
							throw new ParseException("second operator missing for function " + token);
					}
				}
				else
					throw new ParseException("no operator for function " + token);
			}
			else if (this.isOperator(token))
			{
				if (expressionStack.size() > 1)	// arity = 2
				{	
					// The right operand is popped first. Swapping e1 and e2 would reverse "-" and
					// "/".
					Expression e2 = (Expression)expressionStack.pop();
					Expression e1 = (Expression)expressionStack.pop();
					if (token.equals("+"))
						expressionStack.push(new Add(e1, e2));
					else if (token.equals("-"))
						expressionStack.push(new Subtract(e1, e2));
					else if (token.equals("*"))
						expressionStack.push(new Multiply(e1, e2));
					else if (token.equals("/"))
						expressionStack.push(new Divide(e1, e2));
				}
				else
					throw new ParseException("not enough operands for operator " + token);
			}
			else
				throw new ParseException("unknown symbol " + token);
		}
		if (expressionStack.size() != 1)
			throw new ParseException("invalid formula at or near \"" + s + "\"");
		returnValue = (Expression)expressionStack.pop();
		return returnValue;
	} // buildTree()

	/**
	 * Parses a mathematical statement in regular (infix) format, and produces an equivalent statement
	 * in postfix (Reverse Polish) format.
	 * @param s the String containing the mathematical statement in infix format.
	 * @return a mathematical expression in reverse-Polish format.
	 */
	private String toRpn(String s) 
		throws ParseException
	{
		int i;	// loop control and index
		// Spaces are removed first because the tokenizer below does not use space as a delimiter.
		// Without this step, "x + y" would yield the tokens "x " and " y", which do not match any
		// name.
		while ((i = s.indexOf(" ")) != -1)			// remove all spaces
			s = s.substring(0, i) + s.substring(i+1, s.length());
		// This flag is true wherever an operand is expected: at the start, after "(", after ",",
		// and after any operator. Only in that state are "-" and "+" read as unary "minus" and
		// "plus".
		boolean operand = true; // true if we are expecting an operand
		StringBuilder sb = new StringBuilder();					// used to create return value
		String token = null;				// current token
		Stack operators = new Stack();		// holding area for non-operands
		// The operator stack starts with "(" and the formula gets a closing ")" appended. The last
		// token then pops everything back to this outer "(", so the whole formula is handled like
		// a bracketed group and no separate end-of-input flush is needed for it.
		operators.push("(");				// ... so that we can also have outermost brackets
		String s2 = s + ")"; // force brackets around whole formula
		// The comma is a delimiter here only. The RPN output separates tokens with spaces, and
		// buildTree splits on those spaces.
		StringTokenizer formula = new StringTokenizer(s2, "()+-*/,", true);	// break up formula into tokens
		while (!operators.empty() && formula.hasMoreTokens()) 
		{
			token = formula.nextToken();
			
			// repair number tokens
			if (token.length() > 1 && formula.hasMoreTokens() && 
					(token.charAt(token.length()-1) == 'e' || token.charAt(token.length()-1) == 'E'))
			{	
				try
				{
					i = Integer.parseInt(token.substring(0, 1));	// will fail if substring is not of the form "4e"
					token += formula.nextToken();	
					if (formula.hasMoreTokens())
						token += formula.nextToken();	// get the exponent
				}
				catch (NumberFormatException nfe)
				{	
					// not a number with an exponent
				}
			}
			
			if (this.isNumber(token))	// token is a number
			{
				sb.append(token + " ");
				operand = false;
			}			
			else if (this.isConstantName(token)) // token is the name of a constant
			{
				sb.append(token + " ");
				operand = false;
			} 
			else if (this.isVariableName(token)) // token is the name of a variable
			{
				sb.append(token + " ");
				operand = false;
			} 
			else if (this.isOpenParen(token))
			{	
				operators.push("(");
				operand = true;
			}
			else if (this.isCloseParen(token)) 
			{	
				if (!operators.empty()) 
				{
					// Operators are popped down to the matching "(". The function names just below
					// that "(" are then emitted, so a function follows its whole argument list.
					// For example, "sin(x+y)" gives "x y + sin".
					while (this.isOperator((String)operators.peek()) || this.isFunctionName((String)operators.peek()))
					{	// pop and output all the operators
						sb.append((String)operators.pop() + " ");
					}
					// After the operators are popped, the top should be the matching "(". The
					// outer "(" pushed at the start guarantees there is one for the final ")".
					if (((String)operators.peek()).equals("(")) 
						operators.pop();
					// Function names are popped only after their "(" is removed, so they come out
					// after their argument group.
					while (!operators.empty() && this.isFunctionName((String)operators.peek())) 
						sb.append((String)operators.pop() + " "); // pop and output all the keywords (for functions)
				} 
				else 
				{
					throw new ParseException("stack empty."); // report error
				}
				operand = false;
			} 
			else if (this.isFunctionName(token)) 	// token is function name
			{
				operators.push(token);
			} 
			else if (this.isOperator(token))	// token is a binary operator
			{
				// A "-" that arrives while an operand is expected becomes "minus", which has
				// precedence 14. For example, "-x*y" becomes "x minus y *", which is (-x)*y. When
				// "*" arrives, it pops "minus" because 14 >= 12.
				if (token.equals("-") && operand)
				{
					operators.push("minus");	// operator is unary minus
					operand = true;
				}
				else if (token.equals("+") && operand)
				{
					operators.push("plus");		// operator is unary plus
					operand = true;
				}
				else
				{
					// Popping on >= makes operators of equal precedence left-associative. For
					// example, "x-y-z" gives "x y - z -", which is (x-y)-z and not x-(y-z). The
					// loop stops at "(" or at a function name, because isOperator is false for
					// both.
					while (this.isOperator((String)operators.peek()) && this.precedence((String)operators.peek()) >= this.precedence(token)) 
						sb.append((String)operators.pop() + " ");
					operators.push(token);
					operand = true;
				}
			}
			else if (token.equals(","))
			{
				// A comma flushes the finished argument's operators but leaves the function's "("
				// in place, so later arguments and the final ")" still close against it. Commas
				// are never written to the output.
				if (!operators.empty())
				{
					while (this.isOperator((String)operators.peek())) 
						sb.append((String)operators.pop() + " "); // pop and output all the operators on to the postfix statement
				}
				operand = true;
			}
			else
				throw new ParseException("formula contains an unknown variable \"" + token + "\"");
		} // end while
		// pop any remaining characters off stack and output them
		while (!operators.isEmpty()) 
			sb.append((String)operators.pop() + " ");
		if (!operators.isEmpty()) // stack for some reason is not empty
			throw new ParseException("stack not empty; stack=" + operators);
		return sb.toString();
	} // toRpn()

	/**
	 * Check proper operation of Parser class and its various subcomponents.
	 * @param args not used.
	 */
	public static void main(String[] args)
	{
		final String[] binaryOperators =
		{"+", "-", "*", "/"};
		final String[] simpleFunctions =
		{"abs", "sin", "cos", "tan", "exp", "atan"};
		final String[] logFunctions =
		{"ln", "sqrt"};
		final String[] inverseTrig =
		{"asin", "acos"};
		final String[] twoArgFunctions =
		{"min", "max", "pow"};
		final String[] stepFunctions =
		{"step"};
		
		ExpressionParser parser = new ExpressionParser();
		
		/* set the arguments */
		List parserVariables = new LinkedList();
		NamedVariable x = new NamedVariable("x", 0.0);
		parserVariables.add(x);
		NamedVariable y = new NamedVariable("y", 0.0);
		parserVariables.add(y);
		NamedVariable z = new NamedVariable("z", 0.0);
		parserVariables.add(z);
		try
		{
			parser.setVariables(parserVariables);
		}
		catch (IllegalArgumentException ex)
		{
			System.err.println("Marquardt.main(): ERROR: ");
			ex.printStackTrace();
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		
		Expression parsedE = null;
		double javaValue = 0.0;

		/* test the binary operator expressions */
		for (int i = 0; i < binaryOperators.length; i++)
		{	
			System.out.print("ExpressionParser.main() testing operator " + binaryOperators[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// Each operand lies in [-5, 5).
				double x1 = 10.0 * (StrictMath.random() - 0.5);
				double x2 = 10.0 * (StrictMath.random() - 0.5);

				// parse it
				String expression  = "x" + binaryOperators[i] + "y";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						binaryOperators[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (binaryOperators[i].compareTo("+") == 0)
					javaValue = x1 + x2;
				else if (binaryOperators[i].compareTo("-") == 0)
					javaValue = x1 - x2;
				else if (binaryOperators[i].compareTo("*") == 0)
					javaValue = x1 * x2;
				else if (binaryOperators[i].compareTo("/") == 0)
					javaValue = x1 / x2;	// note no test is performed for divide by zero
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised operator " + binaryOperators[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				x.setValue(x1);
				y.setValue(x2);
				// Exact equality is expected because the parsed tree applies the same double
				// operations as the direct Java expression.
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; arguments " + x1 + "," + x2 + " evaluates to " + parsedE.evaluate()
						+ ". Its Java value is " + javaValue + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over values
			System.out.println("PASSED");
		} // end loop over binary operators

		/* test the simple function expressions */
		for (int i = 0; i < simpleFunctions.length; i++)
		{
			System.out.print("ExpressionParser.main() testing function " + simpleFunctions[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// generate random values
				double value = Math.PI * (StrictMath.random() - 0.5);

				// parse it
				x.setValue(value);
				String expression  = simpleFunctions[i] + "(x)";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						simpleFunctions[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (simpleFunctions[i].compareTo("abs") == 0)
					javaValue = StrictMath.abs(value);
				else if (simpleFunctions[i].compareTo("sin") == 0)
					javaValue = StrictMath.sin(value);
				else if (simpleFunctions[i].compareTo("cos") == 0)
					javaValue = StrictMath.cos(value);
				else if (simpleFunctions[i].compareTo("tan") == 0)
					javaValue = StrictMath.tan(value);
				else if (simpleFunctions[i].compareTo("exp") == 0)
					javaValue = StrictMath.exp(value);
				else if (simpleFunctions[i].compareTo("atan") == 0)
					javaValue = StrictMath.atan(value);
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised function " + simpleFunctions[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; argument " + value + " evaluates to " + parsedE.evaluate()
						+ ", but should evaluate to " + javaValue
						+ ". Difference = " + (javaValue - parsedE.evaluate()) + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over values							
			System.out.println("PASSED");
		} // end loop over simple functions

		/* test the "log" function expressions */
		for (int i = 0; i < logFunctions.length; i++)
		{
			System.out.print("ExpressionParser.main() testing function " + logFunctions[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// generate random values
				double value = 1000.0 * StrictMath.random();

				// parse it
				String expression  = logFunctions[i] + "(x)";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						logFunctions[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (logFunctions[i].compareTo("ln") == 0)
					javaValue = StrictMath.log(value);
				else if (logFunctions[i].compareTo("sqrt") == 0)
					javaValue = StrictMath.sqrt(value);
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised function " + logFunctions[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				x.setValue(value);
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; argument " + value + " evaluates to " + parsedE.evaluate() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over loop values							
			System.out.println("PASSED");
		} // end loop over log functions

		/* test the inverse trig function expressions */
		for (int i = 0; i < inverseTrig.length; i++)
		{
			System.out.print("ExpressionParser.main() testing function " + inverseTrig[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// generate random values
				double value = StrictMath.random() - 0.5;

				// parse it
				String expression  = inverseTrig[i] + "(x)";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						inverseTrig[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (inverseTrig[i].compareTo("acos") == 0)
					javaValue = StrictMath.acos(value);
				else if (inverseTrig[i].compareTo("asin") == 0)
					javaValue = StrictMath.asin(value);
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised function " + inverseTrig[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				x.setValue(value);
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; argument " + value + " evaluates to " + parsedE.evaluate() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over loop values							
			System.out.println("PASSED");
		} // end loop over inverse trig functions
		
		/* test the two-argument function expressions */
		for (int i = 0; i < twoArgFunctions.length; i++)
		{
			System.out.print("ExpressionParser.main() testing function " + twoArgFunctions[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// generate random values
				double value1 = 10 * (StrictMath.random() - 0.5);
				double value2 = 10 * (StrictMath.random() - 0.5);

				// parse it
				String expression  = twoArgFunctions[i] + "(x,y)";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						twoArgFunctions[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (twoArgFunctions[i].compareTo("min") == 0)
				{
					if (value1 < value2)
						javaValue = value1;
					else
						javaValue = value2;
				}
				else if (twoArgFunctions[i].compareTo("max") == 0)
				{
					if (value1 > value2)
						javaValue = value1;
					else
						javaValue = value2;
				}
				else if (twoArgFunctions[i].compareTo("pow") == 0)
				{
					// prevent forbidden combinations of input values
					if (value1 <= 0.0)
						value2 = StrictMath.round(value2);
					// For a base <= 0 the exponent is rounded to a whole number, so pow stays
					// real. A zero base with a non-positive exponent gets a positive exponent,
					// with 0 moved to 1.
					if (value1 == 0.0 && value2 <= 0.0)		// will give zero for second argument
					{
						value2 = StrictMath.abs(value2);
						if (value2 == 0.0)
							value2 += 1.0;
					}
					javaValue = StrictMath.pow(value1, value2);
				}
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised function " + twoArgFunctions[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				x.setValue(value1);
				y.setValue(value2);
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; arguments " + value1 + "," + value2 + 
						" evaluates to " + parsedE.evaluate() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over loop values							
			System.out.println("PASSED");
		} // end loop over two-argument functions
		
		/* test the step function expressions */
		for (int i = 0; i < stepFunctions.length; i++)
		{
			System.out.print("ExpressionParser.main() testing function " + stepFunctions[i] + ": ");
			for (int j = 0; j < SAMPLE_COUNT; j++)
			{
				// generate random values
				double value1 = 10 * (StrictMath.random() - 0.5);
				double value2 = 10 * (StrictMath.random() - 0.5);
				double value3 = 10 * (StrictMath.random() - 0.5);

				// parse it
				String expression  = stepFunctions[i] + "(x,y,z)";
				try
				{
					parsedE = parser.parse(expression);
				}
				catch (ParseException pe)
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() parse failed: expression " + 
						stepFunctions[i] + "(x)" + ": error " + pe.getMessage() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// calculate expected value directly in Java
				if (stepFunctions[i].compareTo("step") == 0)
				{
					// This matches the expected Step result for the test values.
					if (value1 > value2)
						javaValue = value3;
					else
						javaValue = 0.0;
				}
				else
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: unrecognised function " + stepFunctions[i] + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}

				// evaluate it and compare to expected
				x.setValue(value1);
				y.setValue(value2);
				z.setValue(value3);
				if (javaValue != parsedE.evaluate())
				{
					System.out.println("FAILED");
					System.err.println("ExpressionParser.main() eval failed: expression "
						+ parsedE.toString() + "; arguments " + value1 + "," + value2 + "," + value3 + 
						" evaluates to " + parsedE.evaluate() + ".");
					System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
				}
			} // end loop over loop values							
			System.out.println("PASSED");
		} // end loop over step functions

		/* test the random number generator */
		System.out.print("ExpressionParser.main() testing properties of random number generator rand");
		// parse it
		String expression  = "rand(x,y)";
		try
		{
			parsedE = parser.parse(expression);
		}
		catch (ParseException pe)
		{
			System.out.println("FAILED");
			System.err.println("ExpressionParser.main() parse failed: expression rand(x,y): error " + pe.getMessage() + ".");
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		x.setValue(StrictMath.random());
		y.setValue(StrictMath.random());
		z.setValue(StrictMath.random());
		double sum = 0.0;
		// For values drawn evenly between a and b, the mean is their midpoint. For example, a =
		// 0.2 and b = 0.6 give 0.4.
		double expectedMean = (x.getValue() + y.getValue()) / 2.0;
		for (int i=0; i<SAMPLE_COUNT; i++)
		{
			sum += parsedE.evaluate();
		}
		double actualMean = sum / SAMPLE_COUNT;
		System.out.println();
		System.out.println("Expected mean = " + expectedMean + "; actual mean = " + actualMean);

		/* test the Gaussian generator */
		System.out.print("ExpressionParser.main() testing properties of Gaussian distribution generator gauss");
		// parse it
		expression  = "gauss(x,y)";
		try
		{
			parsedE = parser.parse(expression);
		}
		catch (ParseException pe)
		{
			System.out.println("FAILED");
			System.err.println("ExpressionParser.main() parse failed: expression gauss(x,y): error " + pe.getMessage() + ".");
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		
		/* get actual mean and standard deviation */
		x.setValue(StrictMath.random());
		y.setValue(StrictMath.random());
		sum = 0.0;
		double sumsq = 0.0;
		double aSample[] = new double[SAMPLE_COUNT];
		for (int i=0; i<SAMPLE_COUNT; i++)
		{
			aSample[i] = parsedE.evaluate();
			sum += aSample[i];
		}
		actualMean = sum / SAMPLE_COUNT;
		
		/* calculate the actual standard deviation */
		for (int i=0; i<SAMPLE_COUNT; i++)
		{
			sumsq += (aSample[i] - actualMean)*(aSample[i] - actualMean);
		}
		// This divides by N and not N-1, which gives the population standard deviation.
		double actualStdDev = StrictMath.sqrt(sumsq / SAMPLE_COUNT);

		/* print results */
		System.out.println();
		System.out.println("Expected mean = " + x.getValue() + "; actual mean = " + actualMean);
		System.out.println("Expected stddev = " + y.getValue() + "; actual stddev = " + actualStdDev);
				
		x.setValue(StrictMath.random());

		try
		{
			// primary expressions
			expression = "x";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			expression = "pi";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != Math.PI) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			expression = "27";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != 27.0) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");

			expression = "27.684683468";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != 27.684683468) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");

			expression = "-.684683468e-19";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != -.684683468e-19) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			expression = "e";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != Math.E) 
			{
				System.out.println("FAILED (difference = " + (parsedE.evaluate() - Math.E) + ")");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			expression = "(x)";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing primary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
				
			// unary expressions
			expression = "+x";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing unary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			expression = "-x";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing unary expression \"" + expression + "\": ");
			if (parsedE.evaluate() != -1.0 * x.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			// multiplicative expressions
			expression = "x * y";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing multiplicative expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue() * y.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");

			expression = "x / y";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing multiplicative expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue() / y.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");

			// additive expressions
			expression = "x + y";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing additive expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue() + y.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");

			expression = "x - y";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing additive expression \"" + expression + "\": ");
			if (parsedE.evaluate() != x.getValue() - y.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
			
			// precedence
			expression = "x * y + y / sin(z) - x * y / z";
			parsedE = parser.parse(expression);
			System.out.print("ExpressionParser.main() testing order of precedence in \"" + expression + "\": ");
			if (parsedE.evaluate() != 
					x.getValue() * y.getValue() + y.getValue() / StrictMath.sin(z.getValue()) 
											   - x.getValue() * y.getValue() / z.getValue()) 
			{
				System.out.println("FAILED");
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			System.out.println("PASSED");
		
		} // end try
		catch (ParseException ignored)
		{
			System.err.println("ExpressionParser.main() test FAILED");
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		
		/* some expressions that should fail */
		System.out.print("ExpressionParser.main() testing catching unbalanced parenteses: ");
		try
		{
			parser.parse("(x+y)/10)");
			System.out.println("FAILED");
		} // end try
		catch (ParseException re)
		{ }

		try
		{
			// The formula has 3 "(" and 2 ")", so the count check in parse rejects it.
			parser.parse("(x*(sin(y))");
			System.out.println("FAILED");
		} // end try
		catch (ParseException re)
		{ }

		System.out.println("PASSED");

		System.out.println("ExpressionParser.main(): all tests PASSED.");
		return;
	} // end main()

} // end class
