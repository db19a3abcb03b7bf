/*
 * Hosts a chat input bar that switches between typed text, a hold-to-talk voice button, an
 * emoticon pager and a picture panel, and passes the user's results to an IMInputListener.
 * initViews inflates the layout, builds nine emoticon pages and wires every control to onClick or
 * onTouch, which flip panel visibility and call the listener for sends, picture requests and
 * finished recordings. A broadcast receiver, registered only while attached to a window, feeds
 * layout-height changes into onLayoutSizeChanged, which turns them into show, change or hide
 * keyboard reports. applyExtFuncConfig and updateButtonVisibility share the panel visibility state
 * that decides whether the more or the send button appears.
 */
package com.garvaria.seekmei.UI;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.garvaria.seekmei.R;
import com.garvaria.seekmei.UI.adapter.ExpressionAdapter;
import com.garvaria.seekmei.UI.adapter.ViewPagerAdapter;
import com.garvaria.seekmei.UtilityHelper.ParamMap;
import com.garvaria.seekmei.UtilityHelper.audio.AudioItem;
import com.garvaria.seekmei.UtilityHelper.audio.AudioListener;
import com.garvaria.seekmei.UtilityHelper.audio.AudioRecorder;
import com.garvaria.seekmei.util.EmoticonParser;

@SuppressLint("ClickableViewAccessibility")
public class IMInputView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,AudioListener {
	RelativeLayout editTextLayout;
	LinearLayout moreLayout;
	ImageView emoticonNormalIcon, emoticonCheckedIcon;
	Button voiceModeButton, keyboardModeButton;
	RelativeLayout pressToSpeakLayout;
	/**
	 * Created lazily on the first press of the talk button and reused for every later recording;
	 * stays null until then, which finishRecording and reset check for.
	 */
	private AudioItem audioRecorder;
	PasteEditText inputEditText;
	Button moreButton, sendButton;

	ImageView pictureIcon, takePictureIcon;
	LinearLayout picturePanel, takePicturePanel;

	/**
	 * May be null; every callback checks for it before calling.
	 */
	IMInputListener inputListener;

	LinearLayout faceContainer;
	LinearLayout buttonContainer;
	ViewPager expressionPager;
	/**
	 * Must be filled before any createExpressionPage call, because each page slices this list.
	 */
	private List<String> expressionNames;

	public IMInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IMInputView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Type 1 hides the picture panel and type 2 the take-picture panel; any other value hides
	 * nothing but still reruns updateButtonVisibility.
	 */
	private void hidePanel(int type) {
		switch (type) {
		case 1:
			picturePanel.setVisibility(View.GONE);
			break;
		case 2:
			takePicturePanel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		updateButtonVisibility();
	}

	/**
	 * Builds one 1-based page from a 21-item slice of expressionNames plus a trailing delete
	 * entry.
	 */
	private View createExpressionPage(int page) {
		// 整个页面
		View pageView = View.inflate(getContext(),
				R.layout.expression_gridview, null);

		// get emoticon grid view
		ExpandGridView gv = (ExpandGridView) pageView
				.findViewById(R.id.gridview);

		// create data set (one page)
		List<String> expressionInPage = new ArrayList<String>();
		int expressionCount = expressionNames.size();
		int expressionPerPage = 7 * 3;
		// With 171 names this gives ceil(171 / 21) = 9 pages.
		int totalPage = (int) Math.ceil(expressionCount / (float) expressionPerPage);
		int si = (page - 1) * expressionPerPage;
		int ei = si + expressionPerPage;
		// The last page ends at the list size instead of a full page: page 9 runs from 168 to 171,
		// so it holds three emoticons and the delete entry.
		if (page == totalPage) {
			ei = expressionCount;
		}
		Log.d("IMIputView", "start : " + si + " , end : " + ei
				+ " , page : " + totalPage);
		expressionInPage.addAll(expressionNames.subList(si, ei));
		expressionInPage.add("delete_expression");

		ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				getContext(), expressionInPage);

		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new ExpressionItemClickListener(this, expressionAdapter));

		return pageView;
	}
	
	/**
	 * The root is added to this layout before the findViewById calls, so the lookups on this view
	 * find the inflated children.
	 */
	private void initViews() {
		View root = inflate(getContext(),
				R.layout.im_input_view, null);
		addView(root);

		moreLayout = (LinearLayout) root.findViewById(R.id.more);
		editTextLayout = (RelativeLayout) root.findViewById(R.id.edittext_layout);
		expressionPager = (ViewPager) findViewById(R.id.vPager);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);

		moreButton = (Button) findViewById(R.id.btn_more);
		sendButton = (Button) findViewById(R.id.btn_send);

		pressToSpeakLayout = (RelativeLayout) findViewById(R.id.btn_press_to_speak);
		keyboardModeButton = (Button) findViewById(R.id.btn_set_mode_keyboard);
		voiceModeButton = (Button) findViewById(R.id.btn_set_mode_voice);

		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);

		picturePanel = (LinearLayout) findViewById(R.id.btn_picture_panel);
		takePicturePanel = (LinearLayout) findViewById(R.id.btn_take_picture_panel);

		editTextLayout
				.setBackgroundResource(R.drawable.input_bar_bg_normal);

		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.INVISIBLE);

		List<View> expressionPages = new ArrayList<>();
		// 表情list
		expressionNames = getExpressionResNames();
		
		// 3 x 7 per page
	    View page1 = createExpressionPage(1);
	    View page2 = createExpressionPage(2);
	    View page3 = createExpressionPage(3);
	    View page4 = createExpressionPage(4);
	    View page5 = createExpressionPage(5);
	    View page6 = createExpressionPage(6);
	    View page7 = createExpressionPage(7);
	    View page8 = createExpressionPage(8);
	    View page9 = createExpressionPage(9);

		expressionPages.add(page1);
		expressionPages.add(page2);
		expressionPages.add(page3);
		expressionPages.add(page4);
		expressionPages.add(page5);
		expressionPages.add(page6);
		expressionPages.add(page7);
		expressionPages.add(page8);
		expressionPages.add(page9);

		expressionPager.setAdapter(new ViewPagerAdapter(expressionPages));

		TextView speakButton = (TextView) findViewById(R.id.btn_press_to_speak2);

		speakButton.setOnTouchListener(this);

		moreButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		pressToSpeakLayout.setOnTouchListener(this);
		keyboardModeButton.setOnClickListener(this);
		voiceModeButton.setOnClickListener(this);
		emoticonNormalIcon.setOnClickListener(this);
		emoticonCheckedIcon.setOnClickListener(this);
		pictureIcon = (ImageView) findViewById(R.id.btn_picture);
		pictureIcon.setOnClickListener(this);
		takePictureIcon = (ImageView) findViewById(R.id.btn_take_picture);
		takePictureIcon.setOnClickListener(this);
		inputEditText.setOnTouchListener(new InputTouchListener(this));
		inputEditText.setOnFocusChangeListener(new InputFocusListener(this));
		inputEditText.setOnClickListener(new InputClickListener(this));
		inputEditText.addTextChangedListener(new InputTextWatcher(this));
		inputEditText.setOnKeyListener(new InputKeyListener(this));
	}

	private final LayoutChangeReceiver layoutReceiver = new LayoutChangeReceiver(this);

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_LAYOUT_SIZECHANGE");
		filter.addAction("ACTION_LAYOUT_LAYOUT");
		// The receiver's onReceive reaches back into this view, so it is registered only while
		// this view is in a window.
		getContext().registerReceiver(layoutReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(layoutReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * Uses the edit text's window token, so it works only while that view is attached.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	/**
	 * The more button is swapped for the send button only when both panels are GONE. Nothing here
	 * swaps them back; applyExtFuncConfig does.
	 */
	final void updateButtonVisibility() {
		// Starts at the number of panels and drops by one for each GONE panel; for example with
		// only the picture panel GONE it ends at 1 and the buttons stay as they are.
		int counter = 2;
		if (picturePanel.getVisibility() == View.GONE) {
			counter--;
		}
		if (takePicturePanel.getVisibility() == View.GONE) {
			counter--;
		}
		if (counter <= 0) {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Delivers any finished recording to the listener first, then resets the recorder for the next
	 * one.
	 */
	private void stopVoiceRecord() {
		finishRecording();
		reset();
	}

	/**
	 * Produces the 171 names "ee_0" through "ee_170" in order; page slicing depends on this count.
	 */
	private static List<String> getExpressionResNames() {
		List<String> imageNames = new ArrayList<>();
		for (int i = 0; i <= 170; i++) {
			imageNames.add("ee_" + i);
		}
		return imageNames;
	}
	
	
	private void finishRecording() {
		if (audioRecorder != null) {
			audioRecorder.finish();
			// The listener hears about a recording only once the recorder reports it ready after
			// finish.
			if (audioRecorder.isReady()) {

				Log.d(getClass().getSimpleName(), "_internalAudioRecordStop()"
						+ " file: " + audioRecorder.getFilePath()
						+ ", duration: " + audioRecorder.getDuration());

				if (inputListener != null) {
					inputListener.onVoiceRecorded(this,
										audioRecorder.getFilePath(),
										audioRecorder.getDuration());
				}
			}
		}
	}

	private void reset() {
		if (audioRecorder != null) {
			audioRecorder.reset();
		}
	}

	public final EditText getEditText() {
		return inputEditText;
	}

	@Override
	public void onClick(View v) {

		// Each branch toggles panel visibility so that at most one of the face container and the
		// button container is shown at a time.
		switch (v.getId()) {
		case R.id.btn_set_mode_voice:
			Log.d("IMInput", "onClick btn_set_mode_voice");
			int visibility = pressToSpeakLayout.getVisibility();

			emoticonNormalIcon.setVisibility(VISIBLE);
			emoticonCheckedIcon.setVisibility(INVISIBLE);

			buttonContainer.setVisibility(VISIBLE);
			faceContainer.setVisibility(GONE);
			moreLayout.setVisibility(View.GONE);

			// A second tap on the voice button undoes the first: it hides the talk button and
			// shows the edit text again.
			if (visibility == GONE) {
				pressToSpeakLayout.setVisibility(VISIBLE);
				editTextLayout.setVisibility(View.GONE);
				hideKeyboard();
			} else {
				pressToSpeakLayout.setVisibility(GONE);
				editTextLayout.setVisibility(VISIBLE);
			}
			break;
		case R.id.btn_set_mode_keyboard:
			Log.d("IMInput", "onClick btn_set_mode_keyboard");
			break;

		case R.id.btn_press_to_speak:
			Log.d("IMInput", "onClick btn_press_to_speak");
			break;

		case R.id.iv_emoticons_normal:
			Log.d("IMInput", "onClick iv_emoticons_normal");

			moreLayout.setVisibility(VISIBLE);

			emoticonNormalIcon.setVisibility(View.INVISIBLE);
			emoticonCheckedIcon.setVisibility(View.VISIBLE);

			buttonContainer.setVisibility(View.GONE);
			faceContainer.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_emoticons_checked:
			Log.d("IMInput", "onClick iv_emoticons_checked");

			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.INVISIBLE);

			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);

			break;
		case R.id.btn_more:
			Log.d("IMInput", "onClick btn_more");
			pressToSpeakLayout.setVisibility(View.GONE);
			editTextLayout.setVisibility(View.VISIBLE);
			int moreVisibility = moreLayout.getVisibility();
			int faceVisibility = faceContainer.getVisibility();

			// Cycles through three states: a closed panel opens on the buttons, an open emoticon
			// grid switches back to the buttons, and an open button panel closes.
			if (moreVisibility == View.GONE) {
				hideKeyboard();

				moreLayout.setVisibility(View.VISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.GONE);
			} else if (faceVisibility == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_send:
			String text = inputEditText.getEditableText().toString();
			Log.d("IMInput", "onClick btn_send" + ", text: " + text);
			// Empty text is never sent, but the field is cleared either way.
			if ((inputListener != null) && (text != null) && (text.length() != 0)) {
				inputListener.onSendText(this, text);
			}
			inputEditText.setText("");
			break;
		case R.id.btn_picture:

			if (inputListener != null) {
				// 1 asks for a picture from the gallery panel and 2, below, for a new photo,
				// matching the panel numbers used by hidePanel.
				inputListener.onPictureRequest(this, 1);
			}
			break;
		case R.id.btn_take_picture:
			
			if (inputListener != null) {
				inputListener.onPictureRequest(this, 2);
			}
			break;

		default:

			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed by returning true, including touches on the press-to-speak
		// layout, which has no case here.
		switch (v.getId()) {
		case R.id.btn_press_to_speak2:
			// Masking turns pointer-down and pointer-up into their base codes, so only the first
			// finger's DOWN and last UP start and stop recording. A cancelled press stops as UP does.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			Log.d(this.getClass().getSimpleName(), "action: " + action);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				v.setSelected(true);

				// Ends any recording still running from an earlier press before a new one starts.
				stopVoiceRecord();

				if (audioRecorder == null) {
					audioRecorder = new AudioRecorder();
					audioRecorder.setListener(this);
				}

				audioRecorder.setStreaming(true);
				audioRecorder.cancelAutoPlay();
				audioRecorder.start();				
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setSelected(false);
				stopVoiceRecord();
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
		return true;
	}

	public final void setVoiceMode(boolean enable) {
		if (enable) {
			voiceModeButton.setVisibility(View.VISIBLE);
			keyboardModeButton.setVisibility(View.GONE);
		} else {
			// Tapping the voice button while the talk button shows switches back to the edit text
			// before the mode buttons disappear.
			if (pressToSpeakLayout.getVisibility() == View.VISIBLE) {
				onClick(voiceModeButton);
			}
			voiceModeButton.setVisibility(View.GONE);
			keyboardModeButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When true, a large layout height also collapses the panels in the receiver even if none was
	 * showing.
	 */
	public boolean newLineOnEnter = false;
	
	public final void setHidden(boolean hidden) {
		if (hidden) {
			hideKeyboard();
			setVisibility(View.GONE);
		} else {
   			setVisibility(View.VISIBLE);
		}
	}
	
	public final void applyExtFuncConfig(JSONObject arguments) {
		// Null arguments change nothing. Otherwise a panel whose extfunc is set shows, with the more
		// button while no text is typed, and one whose extfunc is not set goes GONE; with both GONE
		// the send button is swapped in.
		if (arguments != null) {
			JSONObject extFuncConfig = arguments.optJSONObject("extfunc");
			if (extFuncConfig == null) {
				extFuncConfig = new JSONObject();
			}
			String funcName = null;
			// Both panels are shown first so that hidePanel can hide only the disabled ones; for
			// example with only onSelectPhoto set the take-picture panel goes GONE, the picture
			// panel stays, and the more button remains.
			picturePanel.setVisibility(View.VISIBLE);
			takePicturePanel.setVisibility(View.VISIBLE);
			if (getText().length() == 0) {
				moreButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}
			
			// optString yields an empty string for a missing key, so the length test decides
			// whether the function is set.
			final boolean onTakePictureEnabled = 
			((funcName = extFuncConfig.optString("onTakePicture")) != null && funcName.length() != 0);
			hidePanel(onTakePictureEnabled ? 0 : 2);
			
			final boolean onSelectPhotoEnabled =
			((funcName = extFuncConfig.optString("onSelectPhoto")) != null && funcName.length() != 0);
			hidePanel(onSelectPhotoEnabled ? 0 : 1);
			
			final boolean onMapLocatedEnabled =
			((funcName = extFuncConfig.optString("onMapLocated")) != null && funcName.length() != 0);
			// Types 3 and 4 hide no panel; these calls only rerun updateButtonVisibility.
			hidePanel(3);
			
			final boolean onMapLocationShareChangedEnabled =
			((funcName = extFuncConfig.optString("onMapLocationShareChanged")) != null && funcName.length() != 0);	
			hidePanel(4);
		}
	}

	public void setOnIMInputListener(IMInputListener imInputListener) {
		inputListener = imInputListener;
	}

	public IMInputListener getOnIMInputListener() {
		return inputListener;
	}
	
	public String getText() {
		return inputEditText.getEditableText().toString();
	}
	
	/**
	 * Replaces the content by clearing it and then inserting each decoded piece at a cursor that
	 * advances by the piece's length.
	 */
	public void setText(String text) {
		inputEditText.getEditableText().clear();
		int editTextCursorPos = inputEditText.getSelectionStart();
		
		// decode
		final String emotionPrefix   = "<garvaria:face>";
		final String emotionSuffix   = "</garvaria:face>";
		final int prefixLen          = emotionPrefix.length();
		final int suffixLen          = emotionSuffix.length();

		// Text is decoded tag by tag. "hi<garvaria:face>x</garvaria:face>!" inserts "hi", the parsed
		// emoticon, then "!".
		while ((text != null) && (text.length() != 0)) {
			int p1 = text.indexOf(emotionPrefix);
			int p2 = text.indexOf(emotionSuffix);
			if (p1 >= 0) {
				String s1 = text.substring(0, p1);
				if ((s1 != null) && (s1.length() != 0)) {
					inputEditText.getEditableText().insert(editTextCursorPos, s1);
					editTextCursorPos += s1.length();
				}
				CharSequence emotionStr = null;
				// A tag with content is turned into an emoticon by EmoticonParser; an empty tag is
				// inserted as literal text.
				if (p2 > p1 + prefixLen) {
					emotionStr = EmoticonParser.parse(getContext(), text.substring(p1, p2 + suffixLen));
					inputEditText.getEditableText().insert(editTextCursorPos, emotionStr);
					text = text.substring(p2 + suffixLen);
				} else if (p2 == p1 + prefixLen){
					emotionStr = text.substring(p1, p2 + suffixLen);
					inputEditText.getEditableText().insert(editTextCursorPos, emotionStr);
					text = text.substring(p2 + suffixLen);
				} else {
					emotionStr = text.substring(p1, p1 + prefixLen);
					inputEditText.getEditableText().insert(editTextCursorPos, emotionStr);
					text = text.substring(p1 + prefixLen);
				}
				editTextCursorPos += emotionStr.length();
			} else {
				inputEditText.getEditableText().insert(editTextCursorPos, text);
				text = null;
			}
		}
	}

	@Override
	public final void onStart(AudioItem item) {
		
	}

	@Override
	public final void onFailure(AudioItem item, int errno, String msg, ParamMap params) {

	}

	@Override
	public final void onComplete(AudioItem item, int errno, String msg,
			ParamMap params) {

	}

	/**
	 * Cleared on each hide report.
	 */
	public Object hideAnchor = null;
	int keyboardHeight = 0;
	/**
	 * Starts at construction time, so a hide report within 200 ms of creating the view is dropped.
	 */
	Date lastHideTime = new Date();

	// Works out whether the soft keyboard was shown, hidden or resized and tells the listener
	private void onLayoutSizeChanged(int layoutType, int newHeight, int height) {
		int lastKeyboardHeight = 0;
		if (inputListener != null) {
			int previousKeyboardHeight = keyboardHeight;
			// The keyboard height is the gap between the two heights: for a normal height of 1000
			// and a new height of 600 it is 400.
			keyboardHeight = Math.abs(newHeight - height);
			// A hidden view always reports height 0 and keeps a previous height of 0, so it sends
			// only hide reports.
			if (getVisibility() != View.VISIBLE) {
				keyboardHeight = 0;
			} else {
				lastKeyboardHeight = previousKeyboardHeight;
			}
			String state;
			if (keyboardHeight > 0) {
				if (lastKeyboardHeight > 0) {
					// A repeat of the same non-zero height sends nothing; a different one is
					// reported as a change.
					if (keyboardHeight == lastKeyboardHeight) {
						return;
					}
					state = "change";
				} else {
					state = "show";
				}
			} else {
				state = "hide";
				hideAnchor = null;
				Date now = new Date();
				// ignore repeated hide events within 200 ms
				if (now.getTime() - lastHideTime.getTime() < 200L) {
					return;
				}
				lastHideTime = now;
			}
			Log.d(getClass().getSimpleName(), "_nh: " + newHeight + ", _h: " + height
					+ ", kh: " + keyboardHeight + ", _lastKeyboardHeight: " + lastKeyboardHeight);
			// Passes the height left above the keyboard; in the 1000 and 600 example that is 600 -
			// 400 = 200.
			inputListener.onKeyboardChanged(this, state, newHeight - keyboardHeight, layoutType, keyboardHeight);
		}
	}

	// UI.LayoutChangeReceiver's entry: the keyboard height is taken against the normal layout height
	final void updateHideBy(int normalWidth, int normalHeight, int height) {
		// Layout type 0, with the width ignored.
		onLayoutSizeChanged(0, height, normalHeight);
	}

	/**
	 * Runs on each size or layout broadcast and may collapse open panels before the height is
	 * processed.
	 */
	private class LayoutChangeReceiver extends BroadcastReceiver {

		IMInputView inputView = null;
		
		public LayoutChangeReceiver(IMInputView inputView) {
			this.inputView = inputView;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int height = intent.getIntExtra("LAYOUT_SIZECHANGE_HEIGHT",
					0);

			// 软键盘隐藏
			if (height > inputView.getHeight() / 2) {
				if (!inputView.moreLayout.isShown()
						&& !inputView.faceContainer.isShown()
						&& !inputView.newLineOnEnter) {
				} else {
					inputView.buttonContainer.setVisibility(View.VISIBLE);
					inputView.faceContainer.setVisibility(View.GONE);
					inputView.moreLayout.setVisibility(View.GONE);
				}
			}

			// ACTION_LAYOUT_LAYOUT is reported as layout type 1 and any other action as 0.
			inputView.onLayoutSizeChanged("ACTION_LAYOUT_LAYOUT".equals(action) ? 1 : 0,
					height, inputView.getHeight());
		}
	}

}
