/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.lorsaria.app.view;

interface DecorMarker {
}
