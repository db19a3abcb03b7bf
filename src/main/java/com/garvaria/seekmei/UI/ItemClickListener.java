/*
 * Reports an action sheet item's index to the sheet's listener, then dismisses and clears the
 * sheet.
 */
package com.garvaria.seekmei.UI;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    final ActionSheet actionSheet;
    public int index;

    public ItemClickListener(ActionSheet actionSheet, int idx) {
        this.actionSheet = actionSheet;
        this.index = idx;
    }

    @Override
    public final void onClick(View v) {
        // The listener is null once the sheet has closed, so a late second tap does nothing.
        if (null != actionSheet.listener) {
            actionSheet.listener.onClick(index);
            actionSheet.dialog.dismiss();
            actionSheet.dialog = null;
            actionSheet.listener = null;
        }
    }
}
