/*
 * An EditText set up through named properties, read by getProperty and written by setProperty,
 * that reports text changes and the return key to a WebViewEditTextListener callback. attach()
 * resets the field, installs it as its own text watcher, editor action listener and focus
 * listener, and registers a receiver for ACTION_LAYOUT_SIZECHANGE. detach() resets the field and
 * removes all of these again, so the two calls pair up with attach first. With autoHide on, losing
 * focus empties and hides the field and closes the keyboard. Style 1 is single-line and reported
 * as "simple"; any other style is multi-line and reported as "detail".
 */
package com.garvaria.seekmei.UI;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvaria.seekmei.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener, TextView.OnEditorActionListener {

	/**
	 * 1 means single-line and is the only style in which the return key reaches the callback;
	 * other values are multi-line.
	 */
	private int style;
	/**
	 * When true, losing focus runs reset() and hides the keyboard.
	 */
	private boolean autoHide;
	public Context context;
	public String lastText = "";
	public WebViewEditTextListener callback;
	public JSONObject properties;
	int selectionStart = 0, selectionEnd = 0;

	public final int getStoredSelectionStart() {
		return selectionStart;
	}

	public final int getStoredSelectionEnd() {
		return selectionEnd;
	}

	/**
	 * Registered with the attach() context and unregistered with the same stored context in
	 * detach().
	 */
	private BroadcastReceiver receiver = new EditTextLayoutReceiver(this);

	/**
	 * Every constructor starts in style 1 with autoHide on.
	 */
	public WebViewEditText(Context context) {
		super(context);
		this.style = 1;
		this.autoHide = true;
	}

	public WebViewEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.style = 1;
		this.autoHide = true;
	}

	public WebViewEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.style = 1;
		this.autoHide = true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d("WebViewEditText", "onEditorAction | actionId = " + actionId + ", this.getImeOptions() = " + this.getImeOptions());
		// A return is reported when actionId equals the current imeOptions or the event is an
		// Enter key, and only in style 1 with a callback set; returning true then consumes it.
		// After reset() imeOptions is IME_ACTION_DONE, so the Done key matches.
		if (
				(actionId == this.getImeOptions() || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) &&
				this.style == 1 &&
				this.callback != null) {
			this.callback.onReturnKey(this);
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus && this.autoHide) {
			this.reset();
			// Focus is already gone here, so reset() skips its own keyboard call and this call
			// closes the keyboard.
			this.hideKeyboard();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The callback gets the whole text, not the changed range.
		if (this.callback != null) {
			this.callback.onTextChanged(this, this.getText().toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Does nothing until attach() has stored a context. It hides the keyboard repeatedly while the
	 * input method is active, at most 9 times: ++count runs from 1 to 9 and stops at 10.
	 */
	private void hideKeyboard() {
		if (this.context != null) {
			InputMethodManager imm = (InputMethodManager) this.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			int count = 0;
			while (imm.isActive() && ++count < 10) {
				imm.hideSoftInputFromWindow(
						this.getApplicationWindowToken(), 0);
			}
		}
	}

	private void reset() {
		// Hiding comes before clearFocus, while the field still holds focus.
		if (this.isFocused()) {
			this.hideKeyboard();
		}
		this.setStyle(1);
		this.setAutoHide(true);
		this.clearFocus();
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// This runs after setStyle(1), so it replaces the type setStyle adjusted with plain class
		// text.
		this.setInputType(InputType.TYPE_CLASS_TEXT);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// setText fires onTextChanged, so an attached callback is told the text is now empty.
		this.setText("");
		this.setVisibility(View.GONE);
		this.lastText = "";
	}

	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	public void setStyle(int style) {
		this.style = style;
		if (1 == style) {
			this.setSingleLine(true);
			// Only the multi-line flag is cleared or set; the other input type bits stay.
			this.setInputType(this.getInputType() & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else {
			this.setSingleLine(false);
			this.setInputType(this.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
	}

	/**
	 * An empty or null key, or an unknown key, returns "". "frame" and "textStyle" return a
	 * JSONObject, and the other keys return strings.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final Object getProperty(String key) {
		Object obj = "";
		if (key != null && key.length() != 0) {
			if (key.equalsIgnoreCase("frame")) {
				ViewGroup.LayoutParams lp = this.getLayoutParams();
				RelativeLayout.LayoutParams rlp = null;
				try {
					// Params of another type throw ClassCastException here, which is caught. The
					// copy below then keeps only width and height, with margins of 0.
					rlp = (RelativeLayout.LayoutParams) lp;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null == rlp) {
					rlp = new RelativeLayout.LayoutParams(lp);
				}
				obj = new JSONObject();
				try {
					((JSONObject) obj).put("x", rlp.leftMargin);
					((JSONObject) obj).put("y", rlp.topMargin);
					((JSONObject) obj).put("width", rlp.width);
					((JSONObject) obj).put("height", rlp.height);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (key.equalsIgnoreCase("text")) {
					obj = this.getText().toString();
				} else {
					if (key.equalsIgnoreCase("textStyle")) {
						obj = new JSONObject();
						ColorDrawable bg = null;
						// A background that isn't a ColorDrawable is reported as white,
						// 0xffffffff.
						try {
							bg = (ColorDrawable) this.getBackground();
						} catch (Exception e) {
							e.printStackTrace();
							bg = null;
						}
						try {
							((JSONObject) obj).putOpt(
									"fontColor",
									"0x"
											+ Integer
													.toHexString(this.getCurrentTextColor()));
							((JSONObject) obj).putOpt("fontSize", String.valueOf(this.getTextSize() / this.getResources().getDisplayMetrics().xdpi* 72));
							((JSONObject) obj).putOpt(
									"backgroundColor",
									"0x"
											+ Integer
													.toHexString(null == bg ? Color.WHITE
															: bg.getColor()));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						if (key.equalsIgnoreCase("style")) {
							obj = 1 == this.style ? "simple" : "detail";
						} else {
							if (key.equalsIgnoreCase("returnKeyType")) {
								obj = "default";
								// The whole imeOptions value is compared, so options carrying
								// extra flag bits fall through to "default".
								final int imeOptions = this.getImeOptions();
								if (imeOptions == EditorInfo.IME_NULL) {
									obj = "default";
								} else if (imeOptions == EditorInfo.IME_ACTION_GO) {
									obj = "go";
								} else if (imeOptions == EditorInfo.IME_ACTION_NEXT) {
									obj = "next";
								} else if (imeOptions == EditorInfo.IME_ACTION_SEARCH) {
									obj = "search";
								} else if (imeOptions == EditorInfo.IME_ACTION_SEND) {
									obj = "send";
								} else if (imeOptions == EditorInfo.IME_ACTION_DONE) {
									obj = "done";
								}
							} else {
								if (key.equalsIgnoreCase("keyboardType")) {
									obj = "default";
									// The tests run in this order, and the first match wins. The class and the
									// variation are values under their masks; only the decimal bit is a flag.
									final int keyboardType = this.getInputType();
									final int inputClass = keyboardType & InputType.TYPE_MASK_CLASS;
									final int variation = keyboardType & InputType.TYPE_MASK_VARIATION;
									if (inputClass == InputType.TYPE_CLASS_TEXT && variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
										obj = "email";
									} else if (inputClass == InputType.TYPE_CLASS_TEXT && variation == InputType.TYPE_TEXT_VARIATION_URI) {
										obj = "url";
									} else if (inputClass == InputType.TYPE_CLASS_TEXT) {
										obj = "ascii";
									} else if (inputClass == InputType.TYPE_CLASS_PHONE) {
										obj = "phone";
									} else if (inputClass == InputType.TYPE_CLASS_NUMBER && (keyboardType & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
										obj = "decimal";
									} else if (inputClass == InputType.TYPE_CLASS_NUMBER) {
										obj = "number";
									}
								} else if (key.equalsIgnoreCase("hide")) {
									// "0" only when VISIBLE; INVISIBLE and GONE both give "1".
									obj = this.getVisibility() == View.VISIBLE ? "0" : "1";
								}
							}
						}
					}
				}
			}
		}
		return obj;
	}

	public final void setProperty(String key, Object obj) {
		// A null or empty key or a null value is ignored; unknown keys fall through every branch
		// and change nothing.
		if (key == null || key.length() == 0 || obj == null) {
		} else {
			if (key.equalsIgnoreCase("frame")) {
				if (obj instanceof JSONObject) {
					JSONObject jobj = (JSONObject) obj;
					ViewGroup.LayoutParams lp = this.getLayoutParams();
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							lp);
					try {
						// x and y are the left and top margins, and width and height size the field.
						// If any field is missing, the copied margins and size stay and the params
						// are still applied.
						rlp.setMargins(jobj.getInt("x"), jobj.getInt("y"), 0, 0);
						rlp.width = jobj.getInt("width");
						rlp.height = jobj.getInt("height");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.setLayoutParams(rlp);
				}
			} else {
				if (key.equalsIgnoreCase("textStyle")) {
					if (obj instanceof JSONObject) {
						JSONObject jobj = (JSONObject) obj;
						String fontColor = jobj.optString("fontColor");
						String fontSize = jobj.optString("fontSize");
						String bgColor = jobj.optString("backgroundColor");
						fontColor = null == fontColor ? "0" : fontColor;
						fontSize = null == fontSize ? "0" : fontSize;
						bgColor = null == bgColor ? "0" : bgColor;

						// Each value is parsed as hex after a "0x" prefix, or as decimal
						// otherwise, into a long and then cut to int: "0xff000000" is 4278190080,
						// which becomes -16777216, opaque black.
						int fontColorValue = (int) Long
								.valueOf(fontColor
										.startsWith("0x") ? fontColor
										.substring(2) : fontColor,
										fontColor.startsWith("0x") ? 16 : 10)
								.longValue();
						int fontSizeValue = (int) Long
								.valueOf(fontSize
										.startsWith("0x") ? fontSize
										.substring(2) : fontSize,
										fontSize.startsWith("0x") ? 16 : 10)
								.longValue();
						int bgColorValue = (int) Long
								.valueOf(bgColor
										.startsWith("0x") ? bgColor
										.substring(2) : bgColor,
										bgColor.startsWith("0x") ? 16 : 10)
								.longValue();
						this.setTextColor(fontColorValue);
						this.setBackgroundColor(bgColorValue);
						// The size is a whole number of points, the same unit getProperty reports.
						this.setTextSize(TypedValue.COMPLEX_UNIT_PT, fontSizeValue);
					}
				} else {
					if (key.equalsIgnoreCase("text")) {
						this.setText(obj.toString());
					} else if (key.equalsIgnoreCase("style")) {
						String styleName = obj.toString();
						styleName = null == styleName ? "" : styleName;
						// "simple" in any letter case gives style 1; every other name gives 2.
						this.setStyle( styleName.equalsIgnoreCase("simple") ? 1
								: 2 );
					} else if (key.equalsIgnoreCase("returnKeyType")) {
						this.setImeOptions(StringUtils.getImeActionId(obj.toString()));
					} else if (key.equalsIgnoreCase("keyboardType")) {
						this.setInputType(StringUtils.getInputTypeFlags(obj.toString()));
					} else if (key.equalsIgnoreCase("hide")) {
						// "0" shows the field and any other integer hides it with GONE; a value
						// that isn't an integer makes parseInt throw to the caller.
						this.setVisibility( Integer.parseInt(obj.toString()) == 0 ? View.VISIBLE : View.GONE );
					}
				}
			}
		}
	}
	
	public final void attach(Context context) {
		// reset() runs before the context is stored and before the listeners are added, so its
		// emptying is not reported and the field starts empty and GONE.
		this.reset();
		this.context = context;
		this.addTextChangedListener(this);
		this.setOnEditorActionListener(this);
		this.setOnFocusChangeListener(this);
		if (this.context != null) {
			IntentFilter filter = new IntentFilter(
					"ACTION_LAYOUT_SIZECHANGE");
			this.context.registerReceiver(this.receiver, filter);
		}		
	}

	public final void detach() {
		// Here reset() runs while the listeners are still set, so the callback sees the text
		// emptied before they are removed.
		this.reset();
		this.removeTextChangedListener(this);
		this.setOnEditorActionListener(null);
		this.setOnFocusChangeListener(null);
		if (this.context != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, so detach must follow an attach that had a non-null context.
			this.context.unregisterReceiver(this.receiver);
		}
	}
}
