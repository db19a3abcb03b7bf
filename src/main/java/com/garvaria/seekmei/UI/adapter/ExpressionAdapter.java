/*
 * Backs an emoticon grid with one recycled TextView per cell. A normal name is looked up as a
 * drawable of this package and drawn above empty text, while the delete name gets a text label on
 * a tinted background.
 */
package com.garvaria.seekmei.UI.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import com.garvaria.seekmei.R;

/**
 * Emoticon cells: an item is a drawable name ("ee_12"), shown as that drawable, or
 * "delete_expression", shown as the delete cell.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, List<String> names) {
		// Resource 0 is passed because getView builds its own cells instead of inflating a layout.
		super(context, 0, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setMinHeight((int) (36 * getContext().getResources().getDisplayMetrics().density));
		}
		String name = getItem(position);
		if ("delete_expression".equals(name)) {
			// Each branch resets drawable, text and background, since a recycled cell may still
			// carry the other kind's look.
			cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			cell.setText(R.string.expression_delete);
			cell.setTextColor(Color.BLACK);
			cell.setBackgroundColor(0xFFFFCDD2);
		} else {
			// getIdentifier returns 0 for an unknown name, and resource 0 leaves the cell without
			// a drawable.
			int resId = getContext().getResources().getIdentifier(name, "drawable",
					getContext().getPackageName());
			cell.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
			cell.setText("");
			cell.setBackgroundColor(Color.TRANSPARENT);
		}
		return cell;
	}
}
