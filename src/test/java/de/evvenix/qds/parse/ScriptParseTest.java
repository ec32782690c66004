/*
 * Parses catalog scripts and evaluates their conditions against a map from field name to answer
 * text. A script is a chain of brace blocks, and a colon separates one condition group from the
 * next. A group of three blocks becomes an IfThenElse and a group of two becomes an IfThen. A
 * leading bracket holds a pre-part, and a script without braces is one unconditional instruction.
 */
package de.evvenix.qds.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog script language: how a script splits into blocks and instructions, and how a
 * condition reads the answers (field name to answer text).
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptParseTest {

	@Test
	public void blocksSplitOnColonIntoIfThenAndIfThenElse() {
		ScriptParse parse = new ScriptParse();
		// The first group has three blocks (condition, then, else), so it is an IfThenElse. The
		// second group after the colon has two blocks, so it is a plain IfThen. In a
		// sub-instruction "name;1" maps to TRUE and "name;0" maps to FALSE.
		parse.parse("{s1=\"2\"}{Dach;1&Keller;0}{Dach;0&Keller;1}:{s1=\"3\"}{Garage;1}");

		assertEquals(2, parse.getIfThenConditions().size());
		IfThenElse first = (IfThenElse) parse.getIfThenConditions().get(0);
		assertEquals(Boolean.TRUE, first.getThenInstruction().getSubInstructions().get("Dach"));
		assertEquals(Boolean.FALSE, first.getThenInstruction().getSubInstructions().get("Keller"));
		assertEquals(Boolean.TRUE, first.getElseInstruction().getSubInstructions().get("Keller"));
		IfThen second = (IfThen) parse.getIfThenConditions().get(1);
		assertFalse(second instanceof IfThenElse);
		assertEquals(Boolean.TRUE, second.getThenInstruction().getSubInstructions().get("Garage"));
	}

	@Test
	public void bracketedPrePartIsKeptApartFromTheBlocksAfterIt() {
		ScriptParse parse = new ScriptParse();
		// The bracket holds a plain instruction, "true;5026", which makes the answer required. The
		// blocks after it still form a post-condition. Inside the then block, wert="3" sets the
		// default value and E sets the end flag.
		parse.parse("[true;5026]{s1=\"2\"}{wert=\"3\"&E}");

		assertTrue(parse.hasPostCondition());
		assertTrue(parse.getInstruction().isRequired());
		assertEquals(1, parse.getIfThenConditions().size());
		Instruction then = ((IfThen) parse.getIfThenConditions().get(0)).getThenInstruction();
		assertEquals("3", then.getDefaultValue());
		assertTrue(then.isEnd());

		ScriptParse blocks = new ScriptParse();
		// A bracket that contains blocks goes into the pre-conditions, so only the {b}{y} pair
		// counts as a post-condition.
		blocks.parse("[{a=\"1\"}{x;1}]{b=\"1\"}{y;1}");
		assertEquals(1, blocks.getPreIfThenConditions().size());
		IfThen post = (IfThen) blocks.getIfThenConditions().get(0);
		assertTrue(post.getThenInstruction().getSubInstructions().containsKey("y"));
	}

	@Test
	public void scriptWithoutBracesIsOneUnconditionalInstruction() {
		ScriptParse parse = new ScriptParse();
		// Without braces, the parts joined by '&' fill one Instruction: link, the
		// sub-instructions, and wert as the default value.
		parse.parse("link&Dach;1&Keller;0&wert=\"5\"");

		assertTrue(parse.getIfThenConditions().isEmpty());
		Instruction instruction = parse.getInstruction();
		assertTrue(instruction.hasLink());
		assertEquals(Boolean.TRUE, instruction.getSubInstructions().get("Dach"));
		assertEquals(Boolean.FALSE, instruction.getSubInstructions().get("Keller"));
		assertEquals("5", instruction.getDefaultValue());
		// With false, the 5026 instruction hides the field, while true makes it required (see the
		// pre-part test above).
		assertTrue(new Instruction("false;5026").invisible());
	}

	@Test
	public void alternativesAndOperatorsEvaluateLeftToRightWithoutPrecedence() {
		assertTrue(eval("{anbau=\"1\"|anbau=\"3\"}", "anbau", "3"));
		assertFalse(eval("{anbau=\"1\"|anbau=\"3\"}", "anbau", "2"));
		// (true | false) & false, not true | (false & false)
		assertFalse(eval("{a=\"1\"|b=\"1\"&c=\"1\"}", "a", "1", "b", "0", "c", "0"));
	}

	@Test
	public void bracketsGroupComparisons() {
		assertTrue(eval("{(a=\"1\"|b=\"1\")&c=\"1\"}", "a", "0", "b", "1", "c", "1"));
		assertFalse(eval("{(a=\"1\"|b=\"1\")&c=\"1\"}", "a", "1", "b", "1", "c", "0"));
		// With the group placed last, c is true and (false | true) is true, so the result is true.
		assertTrue(eval("{c=\"1\"&(a=\"1\"|b=\"1\")}", "a", "0", "b", "1", "c", "1"));
	}

	@Test
	public void emptyLiteralAndMissingFieldsAreEmptyText() {
		assertFalse(eval("{s3!=\"\"}", "s3", ""));
		assertTrue(eval("{s3!=\"\"}", "s3", "5"));
		// Field x is missing from the map, yet it equals the empty literal, so a missing field
		// reads as empty text.
		assertTrue(eval("{x=\"\"}"));
	}

	@Test
	public void greaterAndLessCompareNumbersNotText() {
		assertTrue(eval("{s2>10}", "s2", "12"));
		// As text, "9" sorts after "10", so a false result here shows that the comparison is
		// numeric.
		assertFalse(eval("{s2>10}", "s2", "9"));
		assertTrue(eval("{s2<10}", "s2", "9"));
	}

	@Test
	public void plusSumsFieldsBeforeTheComparison() {
		// The sum 2 + 12 = 14 passes; with s1 = 3 the sum is 15 and fails.
		assertTrue(eval("{s1+s2=14}", "s1", "2", "s2", "12"));
		assertFalse(eval("{s1+s2=14}", "s1", "3", "s2", "12"));
		// the sum ends at '&': the next comparison reads s3 alone
		assertTrue(eval("{s1+s2=14&s3=1}", "s1", "2", "s2", "12", "s3", "1"));
	}

	/**
	 * The answers are name and value pairs in turn. An odd count throws at answers[i + 1]. Only
	 * the condition is parsed, and its eval result is cast to Boolean.
	 */
	private static boolean eval(String condition, String... answers) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2) {
			context.put(answers[i], answers[i + 1]);
		}
		IfThen ifThen = new IfThen();
		ifThen.parseIfCondition(condition);
		return (Boolean) ifThen.getIfCondition().eval(context);
	}
}
