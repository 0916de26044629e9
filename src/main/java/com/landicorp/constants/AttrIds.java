/*
 * An empty final holder class that declares no constants to reference.
 */
package com.landicorp.constants;

public final class AttrIds {
}
