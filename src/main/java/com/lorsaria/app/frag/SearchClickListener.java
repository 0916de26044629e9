/*
 * Starts the search spinner and opens the Bluetooth device chooser; request code 100 is the one
 * UsrFrag1.onActivityResult checks to take the chosen device.
 */
package com.lorsaria.app.frag;

import android.content.Intent;
import android.view.View;

import com.lorsaria.app.activity.ChoiceActivity.ChooseBluetoothActivity;

class SearchClickListener implements View.OnClickListener {
    final UsrFrag1 fragment;

    SearchClickListener(UsrFrag1 frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View view) {
        fragment.anim.startAnimation(fragment.rotate);
        Intent blueIntent = new Intent(fragment.getActivity(),ChooseBluetoothActivity.class);
        fragment.startActivityForResult(blueIntent, 100);
    }
}
