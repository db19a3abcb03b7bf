/*
 * Handles the cancel button: tells the sheet's listener -1, dismisses the dialog, then nulls the
 * dialog and listener so no other handler reports again.
 */
package com.garvaria.seekmei.UI;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final ActionSheet actionSheet;

    CancelClickListener(ActionSheet actionSheet) {
        this.actionSheet = actionSheet;
    }

    @Override
    public final void onClick(View v) {
        actionSheet.listener.onClick(-1);
        actionSheet.dialog.dismiss();
        actionSheet.dialog = null;
        actionSheet.listener = null;
    }
}
