/*
 * No-op selection callback; onItemSelected ignores the index and text it receives.
 */
package com.lorsaria.app.view;

public class DefaultSelectionCallback {

    public void onItemSelected(int index, String itemText){

    }
}
