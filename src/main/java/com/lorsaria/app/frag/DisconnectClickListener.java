/*
 * Click handler for UsrFrag1's disconnect button: it shows a confirmation dialog and hands the
 * answer to DisconnectConfirmListener, which disconnects only on confirmation.
 */
package com.lorsaria.app.frag;

import android.view.View;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.mpos_individual.R;

class DisconnectClickListener implements View.OnClickListener {
    final UsrFrag1 fragment;

    DisconnectClickListener(UsrFrag1 frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {

        MessageDialog dialog = new MessageDialog(fragment.getActivity(), R.style.MyDialog,
                true, "是否断开与MPOS的连接？");
        dialog.setCallback(new DisconnectConfirmListener(this));
        dialog.show();
    }
}
