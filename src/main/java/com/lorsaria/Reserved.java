/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorsaria;

public final class Reserved {
}
