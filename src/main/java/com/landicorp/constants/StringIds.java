/*
 * Holds two static int string ids, neither of which is final.
 */
package com.landicorp.constants;

public final class StringIds {
   public static int TITLE_ID = 0x7F040000;
   public static int SUBTITLE_ID = 0x7F040001;
}
