/*
 * Checks IdCardUtils.isValidIdCard against 18-character numbers, the 15-digit form and inputs it
 * must refuse.
 */
package com.lorsaria.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest
{
	@Test
	public void acceptsNumbersWithTheRightCheckCharacter()
	{
		assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
		// A lower-case x must pass as well.
		assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
		assertTrue(IdCardUtils.isValidIdCard("440301199003071230"));
		// the old 15-digit form carries a two-digit year of the 1900s
		assertTrue(IdCardUtils.isValidIdCard("440301900307123"));
	}

	@Test
	public void refusesWrongChecksumRegionDateAndForm()
	{
		// The first accepted number with its check character changed to 1; the rest alter region,
		// month (13), year (1899), sequence and length.
		assertFalse(IdCardUtils.isValidIdCard("110105194912310021"));
		assertFalse(IdCardUtils.isValidIdCard("99010519491231002X"));
		assertFalse(IdCardUtils.isValidIdCard("110105194913310021"));
		assertFalse(IdCardUtils.isValidIdCard("110105189912310023"));
		assertFalse(IdCardUtils.isValidIdCard("1101051949123100AX"));
		assertFalse(IdCardUtils.isValidIdCard("1101051949"));
		// A null input must give false, not an exception.
		assertFalse(IdCardUtils.isValidIdCard(null));
	}
}
