/*
 * Holds the styleable array for LockPatternView and the index of its aspect attribute.
 */
package com.lorsaria;

import com.lorsaria.mpos_individual.R;

public final class Styleables {

	/**
	 * Index 0 because aspect is the first and only entry in the array below.
	 */
	public static final int LockPatternView_aspect = 0;
	public static final int[] LockPatternView = { R.attr.aspect };
}
