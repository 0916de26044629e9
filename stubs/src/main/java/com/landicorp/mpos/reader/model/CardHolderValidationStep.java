/*
 * Stand-in for the reader maker's com.landicorp.mpos.reader.model.CardHolderValidationStep (outside
 * code, absent from the project).
 */
package com.landicorp.mpos.reader.model;

public enum CardHolderValidationStep {
	COMPLETE
}
