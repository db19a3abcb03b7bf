/*
 * Handles a dialog cancel, such as a touch outside: tells the sheet's listener -1, dismisses the
 * dialog, and nulls the dialog and listener, as the cancel button does.
 */
package com.garvaria.seekmei.UI;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final ActionSheet actionSheet;

    CancelListener(ActionSheet actionSheet) {
        this.actionSheet = actionSheet;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        actionSheet.listener.onClick(-1);
        actionSheet.dialog.dismiss();
        actionSheet.dialog = null;
        actionSheet.listener = null;
    }
}
