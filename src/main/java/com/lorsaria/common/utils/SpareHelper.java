/*
 * Declares a public class with no members, so it offers only the implicit default constructor.
 */
package com.lorsaria.common.utils;

public class SpareHelper {

}
