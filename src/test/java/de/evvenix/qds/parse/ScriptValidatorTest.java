/*
 * Validates one check's answer, held in Bemerkung, against its catalog script using a map of the
 * other answers. The tests trace which branch each script picks and which verdict that branch
 * gives. They also cover a catalog whose Tabelle is "1", a date field with no script, and a check
 * without a catalog.
 */
package de.evvenix.qds.parse;

import static org.junit.Assert.assertEquals;

import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.Pruefungen;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Validation of one answer against its catalog script: the branch the condition picks gives the
 * verdict (error, required answer missing, end of group), otherwise the answer is OK.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptValidatorTest {

	@Test
	public void matchingRequiredBranchNeedsAnAnswer() {
		String script = "{anbau=\"1\"|anbau=\"3\"}{true;5026}";
		// The condition matches anbau="3", so the required branch applies and the empty answer is
		// missing. With anbau="2" no branch applies and there is no else, so the answer is OK.
		assertEquals(ScriptValidator.VALUE_REQUIRED, validate(script, "", "anbau", "3"));
		assertEquals(ScriptValidator.VALUE_OK, validate(script, "4", "anbau", "3"));
		assertEquals(ScriptValidator.VALUE_OK, validate(script, "", "anbau", "2"));
	}

	@Test
	public void errorBranchFailsEvenAfterABlockWithoutVerdict() {
		// The first group matches s1="2" but only sets Dach, so validation goes on to the second
		// group. There s2 = 12 > 10 selects the error branch.
		String script = "{s1=\"2\"}{Dach;1}:{s2>10}{error}";
		assertEquals(ScriptValidator.VALUE_ERROR, validate(script, "x", "s1", "2", "s2", "12"));
		assertEquals(ScriptValidator.VALUE_OK, validate(script, "x", "s1", "2", "s2", "5"));
	}

	@Test
	public void elseBranchCountsWhenTheConditionFails() {
		// s1="2" fails the condition, so the third block, the else branch with true;5026, requires
		// an answer.
		String script = "{s1=\"9\"}{Dach;1}{true;5026}";
		assertEquals(ScriptValidator.VALUE_REQUIRED, validate(script, "", "s1", "2"));
		assertEquals(ScriptValidator.VALUE_OK, validate(script, "", "s1", "9"));
	}

	@Test
	public void requiredPrePartAndEndMarker() {
		String script = "[true;5026]{s1=\"2\"}{wert=\"3\"&E}";
		assertEquals(ScriptValidator.VALUE_REQUIRED, validate(script, "", "s1", "2"));
		// With s1="2" the then branch carries E, and answer "3" gives END_GROUP. With s1="1" no
		// branch applies, so the answer is OK.
		assertEquals(ScriptValidator.END_GROUP, validate(script, "3", "s1", "2"));
		assertEquals(ScriptValidator.VALUE_OK, validate(script, "3", "s1", "1"));
	}

	@Test
	public void unconditionalInstructionAlone() {
		assertEquals(ScriptValidator.VALUE_REQUIRED, validate("true;5026", ""));
		// The same instruction with E: a non-empty answer ends the group instead of being OK.
		assertEquals(ScriptValidator.END_GROUP, validate("true;5026&E", "1"));
	}

	@Test
	public void noValidationDateAndMissingCatalog() {
		Pruefungen unchecked = pruefung("{s2>10}{error}", "x");
		unchecked.getCatalog().setTabelle("1");
		// With Tabelle "1" the script is not applied: the answer is OK although s2 = 12 would pick
		// the error branch.
		assertEquals(ScriptValidator.VALUE_OK, new ScriptValidator(unchecked).validate(context("s2", "12")));

		Pruefungen date = pruefung(null, "");
		date.getCatalog().setFormat("datum");
		date.getCatalog().setWert("true");
		// With no script, a catalog with format "datum" and wert "true" still requires an answer.
		assertEquals(ScriptValidator.VALUE_REQUIRED, new ScriptValidator(date).validate(context()));

		// A check without a catalog gives 0.
		assertEquals(0, new ScriptValidator(new Pruefungen()).validate(context()));
	}

	private static int validate(String script, String answer, String... answers) {
		return new ScriptValidator(pruefung(script, answer)).validate(context(answers));
	}

	/**
	 * The answer under validation is stored as the check's Bemerkung.
	 */
	private static Pruefungen pruefung(String script, String answer) {
		Katalog katalog = new Katalog();
		katalog.setScript(script);
		Pruefungen pruefungen = new Pruefungen();
		pruefungen.setCatalog(katalog);
		pruefungen.setBemerkung(answer);
		return pruefungen;
	}

	private static Map<String, Object> context(String... answers) {
		Map<String, Object> context = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2) {
			context.put(answers[i], answers[i + 1]);
		}
		return context;
	}
}
