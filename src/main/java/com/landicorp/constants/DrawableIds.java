/*
 * Holds one static int id, which is not final, so it can be reassigned.
 */
package com.landicorp.constants;

public final class DrawableIds {
   public static int ICON_ID = 0x7F020000;
}
