/*
 * Handles taps on the emoticon grid for IMInputView. A face item is inserted at the cursor as
 * parsed face text. The delete item erases backwards, removing a whole emoticon at once when one
 * ends at the cursor. Taps are ignored while the keyboard-mode button is visible.
 */
package com.garvaria.seekmei.UI;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garvaria.seekmei.UI.adapter.ExpressionAdapter;
import com.garvaria.seekmei.util.EmoticonParser;

final class ExpressionItemClickListener implements
		AdapterView.OnItemClickListener {

	private final ExpressionAdapter adapter;
	final IMInputView inputView;

	ExpressionItemClickListener(IMInputView inputView, ExpressionAdapter adapter) {
		super();
		this.inputView = inputView;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		String filename = adapter.getItem(position);
		try {
			if (inputView.keyboardModeButton.getVisibility() == View.VISIBLE)
				return;
			Log.d("ExpressionAdapter", "onItemClick filename : " + filename
					+ " , position : " + position);
			if (filename != "delete_expression") {
				// The "ee_" prefix is stripped and the name is wrapped in face tags: "ee_12"
				// becomes "<garvaria:face>12</garvaria:face>". EmoticonParser then turns this into
				// displayable text.
				String str = "<garvaria:face>"
						+ filename.replace("ee_", "")
						+ "</garvaria:face>";
				inputView.inputEditText.getEditableText().insert(
						inputView.inputEditText.getSelectionStart(),
						EmoticonParser.parse(inputView.getContext(),
								str));
				Log.d(getClass().getSimpleName(),
						"text: " + inputView.inputEditText.getText());
			} else {
				// Delete needs text and a cursor past 0. It looks back to the last "[" before the
				// cursor; if the span from there to the cursor is an emoticon, the whole span is
				// removed, otherwise one character is. Example: "ab[x]" with the cursor at 5 finds
				// "[" at 2, so an emoticon "[x]" leaves "ab", and anything else leaves "ab[x".
				if (!TextUtils.isEmpty(inputView.inputEditText.getText())) {
					int selectionStart = inputView.inputEditText
							.getSelectionStart();
					if (selectionStart > 0) {
						String beforeStr = inputView.inputEditText.getText()
								.toString().substring(0, selectionStart);
						int openSquareBracketIndex = beforeStr
								.lastIndexOf("[");
						if (openSquareBracketIndex != -1) {
							if (EmoticonParser
									.isEmoticon(beforeStr.substring(
											openSquareBracketIndex,
											selectionStart))) {
								inputView.inputEditText.getEditableText()
										.delete(openSquareBracketIndex,
												selectionStart);
							} else {
								inputView.inputEditText.getEditableText()
										.delete(selectionStart - 1,
												selectionStart);
							}
						} else {
							inputView.inputEditText.getEditableText().delete(
									selectionStart - 1, selectionStart);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
