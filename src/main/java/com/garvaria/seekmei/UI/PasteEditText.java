package com.garvaria.seekmei.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of IMInputView's layout (et_sendmessage).
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
