/*
 * Marker class with no fields or methods; it carries no state.
 */
package com.lorsaria.app.adapter;

class EmptyHolder {
}
