package com.garvaria.seekmei.UI;

/**
 * Events of an IMInputView. text is the field's whole text; state is "show", "change" or "hide";
 * type is 1 for the picture button and 2 for the take-picture button.
 */
public interface IMInputListener {
	public void onSendText(IMInputView view, String text);

	public void onNewLine(IMInputView view, String text);

	public void onInputTextChanged(IMInputView view, String text);

	public void onKeyboardChanged(IMInputView view, String state, int height, int layoutType, int keyboardHeight);

	public void onVoiceRecorded(IMInputView view, String filePath, long duration);

	public void onPictureRequest(IMInputView view, int type);
}
