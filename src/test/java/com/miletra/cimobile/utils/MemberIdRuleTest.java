package com.miletra.cimobile.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The ID number check of the member application form: one letter, then nine digits.
 */
public class MemberIdRuleTest {

	@Test
	public void idIsOneLetterAndNineDigits() {
		assertTrue(MileTraUtil.isValidId("A123456789"));
		assertTrue(MileTraUtil.isValidId("z000000000"));
		assertFalse(MileTraUtil.isValidId("A12345678X"));
		assertFalse(MileTraUtil.isValidId("1123456789"));
		assertFalse(MileTraUtil.isValidId("A12345678"));
	}
}
