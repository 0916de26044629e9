/*
 * Item click handler for a Settings list that toggles each row's R.id.msg text between shown and
 * gone. When it opens a row, it posts a ScrollRunnable that scrolls the list to that row.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

class ItemExpandClickListener implements android.widget.AdapterView.OnItemClickListener {
    private final Settings owner;
    /**
     * The list is package-visible so ScrollRunnable can reach the list it scrolls.
     */
    final ListView list;

    ItemExpandClickListener(Settings owner, ListView list) {
        this.owner = owner;
        this.list = list;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.msg);
        // Only GONE counts as closed, so a row whose text is VISIBLE or INVISIBLE is collapsed to
        // GONE.
        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
            // The scroll is posted to the list's queue rather than run at once, so it runs after
            // the newly shown text has been laid out.
            list.post(new ScrollRunnable(this, position));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
