/*
 * Holds one compile-time boolean constant, which is set to true.
 */
package com.landicorp.constants;

public final class BuildFlags {
   public static final boolean ENABLED = true;
}
