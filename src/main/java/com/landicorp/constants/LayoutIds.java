/*
 * Holds one static int layout id, which is not final, so it can be reassigned.
 */
package com.landicorp.constants;

public final class LayoutIds {
   public static int LAYOUT_MAIN_ID = 0x7F030000;
}
