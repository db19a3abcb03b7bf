/*
 * Shows a bottom-anchored dialog with an optional title, one button per item and a cancel button,
 * and reports the choice to an OnActionClickListener as an index, with -1 for cancel. One static
 * ActionSheet holds the open dialog and its listener. ItemClickListener, CancelClickListener and
 * CancelListener read those two fields, call the listener, dismiss the dialog and set both back to
 * null. show() may be called while a sheet is open: the old one is dismissed and its listener told
 * -1 before the new one takes its place.
 */
package com.garvaria.seekmei.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaria.seekmei.R;

public final class ActionSheet {

	/**
	 * Shared by every show() call, so only one sheet is tracked at a time.
	 */
	private static ActionSheet instance = null;
    Dialog dialog = null;
    OnActionClickListener listener = null;
	
	public static int show(Context context, OnActionClickListener listener, String title, String cancelText, String... items) {
		if (null != instance) {
	        // Errors while closing the old sheet or notifying its listener are swallowed, so the
	        // new sheet still opens.
	        try {
	        	if (null != instance.dialog) {
		            instance.dialog.dismiss();
		            instance.listener.onClick(-1);
	        	}
	        } catch (Exception e) {}
	        instance.dialog = null;
	        instance.listener = null;
		}
		if (null == instance) {
			instance = new ActionSheet();
		}
        instance.dialog = new Dialog(context, R.style.ActionSheet);
        instance.listener = listener;
        if (null == instance.listener) {
			instance.listener = new ActionSheetDefaultListener(instance);
		}
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionsheet, null);
        // A minimum width larger than any screen makes the sheet as wide as the window allows.
        layout.setMinimumWidth(10000);
        TextView titleView = (TextView) layout.findViewById(R.id.title);
        Button cancelButton = (Button) layout.findViewById(R.id.cancel);
        // The cancel button is taken out here and added back after the items, so it always ends
        // the list.
        layout.removeView(cancelButton);
        boolean hasTitle = title != null;
        if (hasTitle) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (items == null || items.length == 0) {
            if (hasTitle) {
                titleView.setBackgroundResource(R.drawable.actionsheet_single_selector);
            }
        } else {      
            // Backgrounds: with a title, each item is middle except the last, which is bottom.
            // Without a title, a lone item is single; otherwise the first is top and the rest are
            // middle. Example, three items with no title: top, middle, middle.
            for (int i = 0; i < items.length; i++) {
                int resid = R.drawable.actionsheet_middle_selector;
                if (hasTitle) {
                    if (i == items.length - 1) resid = R.drawable.actionsheet_bottom_selector;
                } else {
                    if (1 == items.length) resid = R.drawable.actionsheet_single_selector;
                    else {
                        if (i == 0) resid = R.drawable.actionsheet_top_selector;
                    }
                }
                Button button = new Button(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(layoutParams);
                button.setBackgroundResource(resid);
                button.setGravity(Gravity.CENTER);
                button.setText(items[i] == null ? "" : items[i]);
                button.setTextSize(16);
                button.setOnClickListener(new ItemClickListener(instance, i));
                layout.addView(button);
            }
        }
        if (cancelText != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
        cancelButton.setOnClickListener(new CancelClickListener(instance));
        layout.addView(cancelButton);
        WindowManager.LayoutParams params = instance.dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;

        instance.dialog.onWindowAttributesChanged(params);
        instance.dialog.setCanceledOnTouchOutside(true);
        instance.dialog.setOnCancelListener(new CancelListener(instance));
        instance.dialog.setContentView(layout);
        instance.dialog.show();
        
        return 0;
	}
}
