package com.velsavia.apps.particle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An expression that selects pixels by their intensity, such as <code>GE 100 &amp;&amp; LT 200</code>.
 * <pre>
 * expression          := simple expression || compound expression
 * simple expression   := unary_operator value || (unary_operator value)
 * compound expression := expression boolean_operator expression ||
 *                        (expression boolean_operator expression)
 * unary_operator      := LT || LE || GT || GE
 * boolean_operator    := "&amp;&amp;" || "||" || "!&amp;" (not and) || "!|" (not or)
 * </pre>
 * Boolean operators without brackets are applied from left to right.
 */
public abstract class IntensityExpression
{
	/**
	 * Tells whether an intensity is selected.
	 *
	 * @param value the intensity.
	 * @return true if the expression selects it.
	 */
	public abstract boolean accepts(double value);

	/**
	 * Parses an expression.
	 *
	 * @param text the text of the expression.
	 * @return the expression.
	 * @throws ParseException if the text is not a valid expression; the offset is that of the
	 *                        token at fault.
	 */
	public static IntensityExpression parse(final String text) throws ParseException
	{
		// A null text is reported at offset 0.
		if (text == null)
			throw new ParseException("no expression", 0);
		Parser parser = new Parser(text);
		IntensityExpression expression = parser.expression();
		// Tokens left after a whole expression, such as a stray ")", are an error at the offset of
		// the first one.
		if (parser.pos < parser.tokens.size())
			throw new ParseException("unexpected \"" + parser.tokens.get(parser.pos) + "\"", parser.offsets.get(parser.pos));
		return expression;
	}

	/**
	 * A comparison of the intensity with a value.
	 */
	private static final class Comparison extends IntensityExpression
	{
		/** The operator: LT, LE, GT or GE. */
		private final String operator;

		/** The value compared with. */
		private final double value;

		/**
		 * Creates the comparison.
		 *
		 * @param operator the operator.
		 * @param value    the value.
		 */
		Comparison(final String operator, final double value)
		{
			this.operator = operator;
			this.value = value;
		}

		@Override
		public boolean accepts(final double v)
		{
			// The parser passes only LT, LE, GT or GE in upper case, so the default is GE.
			switch (this.operator)
			{
				case "LT":
					return v < this.value;
				case "LE":
					return v <= this.value;
				case "GT":
					return v > this.value;
				default:
					// A NaN intensity or value fails every comparison.
					return v >= this.value;
			}
		}

		@Override
		public String toString()
		{
			return this.operator + " " + this.value;
		}
	}

	/**
	 * Two expressions joined by a boolean operator.
	 */
	private static final class Compound extends IntensityExpression
	{
		/** The operands. */
		private final IntensityExpression left, right;

		/** The operator: &amp;&amp;, ||, !&amp; or !|. */
		private final String operator;

		/**
		 * Creates the compound expression.
		 *
		 * @param left     the left operand.
		 * @param operator the operator.
		 * @param right    the right operand.
		 */
		Compound(final IntensityExpression left, final String operator, final IntensityExpression right)
		{
			this.left = left;
			this.operator = operator;
			this.right = right;
		}

		@Override
		public boolean accepts(final double v)
		{
			// The parser passes only the four boolean operators, so the default is "!|".
			switch (this.operator)
			{
				case "&&":
					return this.left.accepts(v) && this.right.accepts(v);
				case "||":
					return this.left.accepts(v) || this.right.accepts(v);
				case "!&":
					return !(this.left.accepts(v) && this.right.accepts(v));
				default:
					return !(this.left.accepts(v) || this.right.accepts(v));
			}
		}

		@Override
		public String toString()
		{
			return "(" + this.left + " " + this.operator + " " + this.right + ")";
		}
	}

	/**
	 * A recursive-descent parser over the tokens of an expression.
	 */
	private static final class Parser
	{
		/** The tokens and their offsets in the text. */
		final List<String> tokens = new ArrayList<>();
		final List<Integer> offsets = new ArrayList<>();

		/** The index of the next token. */
		int pos = 0;

		/** The length of the text. */
		private final int length;

		/**
		 * Splits the text into tokens: brackets, the two-character boolean operators, and words.
		 *
		 * @param text the text.
		 */
		Parser(final String text)
		{
			// Kept so that an error at the end of the text points just past its last character.
			this.length = text.length();
			int i = 0;
			while (i < text.length())
			{
				char c = text.charAt(i);
				if (Character.isWhitespace(c))
				{
					i++;
					continue;
				}
				int start = i;
				// Words end at whitespace or at any of ()&|!, so "GE 100)" splits into GE, 100 and
				// ).
				if (c == '(' || c == ')')
					i++;
				else if ((c == '&' || c == '|' || c == '!') && i + 1 < text.length() && "&|".indexOf(text.charAt(i + 1)) >= 0)
					i += 2;
				else
					while (i < text.length() && !Character.isWhitespace(text.charAt(i)) && "()&|!".indexOf(text.charAt(i)) < 0)
						i++;
				// A lone &, | or ! matches no branch and would not move i; it becomes a
				// one-character token, which the parser then rejects.
				if (i == start)
					i++;
				this.tokens.add(text.substring(start, i));
				this.offsets.add(start);
			}
		}

		/**
		 * Gives the offset of the next token, or the end of the text.
		 *
		 * @return the offset.
		 */
		private int offset()
		{
			return this.pos < this.offsets.size() ? this.offsets.get(this.pos) : this.length;
		}

		/**
		 * Parses terms joined by boolean operators, from left to right.
		 *
		 * @return the expression.
		 * @throws ParseException if the tokens are not an expression.
		 */
		IntensityExpression expression() throws ParseException
		{
			// There is no precedence: "LT 5 || GT 9 && LT 20" is ((LT 5 || GT 9) && LT 20).
			IntensityExpression result = this.term();
			while (this.pos < this.tokens.size())
			{
				String op = this.tokens.get(this.pos);
				// Any other token ends the loop; parse then reports it, and term reports a missing
				// ")".
				if (!op.equals("&&") && !op.equals("||") && !op.equals("!&") && !op.equals("!|"))
					break;
				this.pos++;
				result = new Compound(result, op, this.term());
			}
			return result;
		}

		/**
		 * Parses a bracketed expression or a comparison.
		 *
		 * @return the expression.
		 * @throws ParseException if the tokens are not a term.
		 */
		private IntensityExpression term() throws ParseException
		{
			if (this.pos >= this.tokens.size())
				throw new ParseException("expression ends too soon", this.offset());
			String token = this.tokens.get(this.pos);
			if (token.equals("("))
			{
				this.pos++;
				IntensityExpression inner = this.expression();
				if (this.pos >= this.tokens.size() || !this.tokens.get(this.pos).equals(")"))
					throw new ParseException("missing \")\"", this.offset());
				this.pos++;
				return inner;
			}
			// Operators are case-insensitive: "ge" is stored as "GE", which the switch in
			// Comparison expects.
			String op = token.toUpperCase(Locale.ROOT);
			if (!op.equals("LT") && !op.equals("LE") && !op.equals("GT") && !op.equals("GE"))
				throw new ParseException("expected LT, LE, GT, GE or \"(\" but found \"" + token + "\"", this.offset());
			this.pos++;
			if (this.pos >= this.tokens.size())
				throw new ParseException("missing value after " + token, this.offset());
			try
			{
				// Double.parseDouble also takes forms such as "1e3", "NaN" and "Infinity".
				double value = Double.parseDouble(this.tokens.get(this.pos));
				this.pos++;
				return new Comparison(op, value);
			}
			catch (NumberFormatException e)
			{
				// pos was not advanced, so the offset is that of the bad value.
				throw new ParseException("invalid value \"" + this.tokens.get(this.pos) + "\"", this.offset());
			}
		}
	}
}
