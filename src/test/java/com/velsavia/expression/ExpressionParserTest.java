/*
 * Parses formulas over the variables x, y and z with one shared parser. It checks evaluation
 * against StrictMath, precedence and left associativity, the strict comparison in step, symbolic
 * differentiation with simplification, and that malformed input throws ParseException.
 */
package com.velsavia.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The expression language: the parser's self-test, precedence, functions, differentiation and
 * parse errors.
 */
class ExpressionParserTest
{
	private final ExpressionParser parser = new ExpressionParser();
	private final Variable x = new Variable("x", 0.0), y = new Variable("y", 0.0), z = new Variable("z", 0.0);

	@BeforeEach
	void setUp()
	{
		// setUp hands the parser the three variable objects before each test; a formula naming w,
		// which is not in this list, is refused below.
		this.parser.setVariables(Arrays.asList(this.x, this.y, this.z));
	}

	private double eval(String formula) throws ParseException
	{
		// Each call parses afresh, so values set on the variables beforehand are the ones
		// evaluated.
		return this.parser.parse(formula).evaluate();
	}

	@Test
	void selfTestPasses()
	{
		// the self-test exits the JVM with a failure code on any mismatch
		ExpressionParser.main(new String[0]);
	}

	@Test
	void precedenceAndAssociativity() throws ParseException
	{
		assertEquals(14.0, eval("2+3*4"));
		assertEquals(20.0, eval("(2+3)*4"));
		assertEquals(-6.0, eval("-2*3"));
		// (10-10)-5 is -5, whereas right association would give 10-(10-5) = 5; likewise 8/4/2 is 1
		// rather than 4.
		assertEquals(-5.0, eval("10-10-5"));     // left-associative
		assertEquals(1.0, eval("8/4/2"));
		assertEquals(2.0e-3 * 5, eval("2e-3*5"));
	}

	@Test
	void functionsAgreeWithStrictMath() throws ParseException
	{
		this.x.setValue(0.7);
		this.y.setValue(2.5);
		assertEquals(StrictMath.tan(0.7), eval("tan(x)"));
		assertEquals(StrictMath.pow(0.7, 2.5), eval("pow(x, y)"));
		assertEquals(StrictMath.log(2.5) + StrictMath.exp(0.7), eval("ln(y)+exp(x)"));
		assertEquals(2.5, eval("max(x,y)"));
		assertEquals(StrictMath.sqrt(2.5) * StrictMath.PI, eval("sqrt(y)*pi"));
	}

	@Test
	void stepIsStrictlyAfterTheStep() throws ParseException
	{
		this.x.setValue(1.0);
		this.y.setValue(1.0);
		this.z.setValue(7.0);
		// When x equals y the result is 0, and with x at 1.5 it is z, 7, so z is returned only
		// when x is strictly greater than y.
		assertEquals(0.0, eval("step(x,y,z)"));
		this.x.setValue(1.5);
		assertEquals(7.0, eval("step(x,y,z)"));
	}

	@Test
	void symbolicDerivatives() throws ParseException
	{
		this.x.setValue(3.0);
		this.y.setValue(2.0);
		// The derivative of y*x*x with respect to x is 2*x*y, which at x=3 and y=2 is 12.
		assertEquals(2 * 3.0 * 2.0, eval("diff(y*x*x, x)"), 1e-12);
		Expression f = this.parser.parse("y*exp(-x/y)");
		// The derivative of y*exp(-x/y) with respect to y is exp(-x/y)*(1 + x/y), which at x=3 and
		// y=2 is exp(-1.5)*2.5.
		double expected = StrictMath.exp(-1.5) * (1 + 1.5);
		assertEquals(expected, f.differentiate(this.y).simplify().evaluate(), 1e-12);
		assertEquals("(x * x)", this.parser.parse("y*x*x").differentiate(this.y).simplify().toString());
		// rand is not differentiable, and differentiating an expression that contains gauss gives
		// null rather than throwing.
		assertFalse(this.parser.parse("rand(x,y)").isDifferentiable());
		assertNull(this.parser.parse("x*gauss(x,y)").differentiate(this.x));
	}

	@Test
	void parseErrors()
	{
		assertThrows(ParseException.class, () -> this.parser.parse("(x+y)/10)"));
		assertThrows(ParseException.class, () -> this.parser.parse("x+w"));
		assertThrows(ParseException.class, () -> this.parser.parse("diff(x*x, 2)"));
		assertThrows(ParseException.class, () -> this.parser.parse("pow(x)"));
		assertThrows(ParseException.class, () -> this.parser.parse(""));
		assertThrows(ParseException.class, () -> this.parser.parse("  "));
	}
}
