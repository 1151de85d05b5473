/*
 * Pins StringValidator's three checks with a few accepted and rejected inputs for each.
 */
package com.solmevia.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringValidatorTest {

	@Test
	public void acceptsPhoneOrEmailAndRejectsTheRest() {
		assertTrue(StringValidator.isEmailOrPhone("13800138000"));
		assertTrue(StringValidator.isEmailOrPhone("a@b.cn"));
		// Eleven digits are not enough on their own: the same length starting with 2 is rejected.
		assertFalse(StringValidator.isEmailOrPhone("23800138000"));
		assertFalse(StringValidator.isEmailOrPhone(""));
	}

	@Test
	public void usernameNeedsLengthAndAlphanumericEnds() {
		assertTrue(StringValidator.isStandardUsername("ab.c-d9"));
		assertFalse(StringValidator.isStandardUsername("abc"));
		assertFalse(StringValidator.isStandardUsername("abcdef_"));
	}

	@Test
	public void lengthWithinRejectsBlankAndTooLong() {
		assertTrue(StringValidator.isLengthWithin("评论", 100));
		// Whitespace alone counts as blank, so length alone does not decide.
		assertFalse(StringValidator.isLengthWithin("   ", 100));
		assertFalse(StringValidator.isLengthWithin("abc", 2));
	}
}
