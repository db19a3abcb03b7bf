/*
 * Tests the input bar and the floating text fields that the page controls through the /app/ctrl/
 * routes. Each test sends a request over HTTP, lets the main looper run, then acts on the views as
 * a user would. It checks what reaches the page in scripts(), the JavaScript calls that
 * MainActivity logs. The same IMInputView is returned by every inputBox call, so later requests
 * change the bar that earlier steps set up. Native graphics mode lets drawsTheInputBar read real
 * pixels from a drawn bitmap.
 */
package com.garvaria.seekmei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;

import com.garvaria.seekmei.UI.IMInputView;
import com.garvaria.seekmei.UI.WebViewEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * With native graphics, drawing into a Bitmap produces real pixels, which the pixel check in
 * drawsTheInputBar depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputControlsTest extends AppTest {

	/**
	 * Asserts S_OK and idles the looper so the main-thread update of the bar is done before the
	 * test looks at it.
	 */
	private IMInputView inputBox(JSONObject request) throws Exception {
		assertEquals("S_OK", api("/app/ctrl/inputbox/", request).getString("code"));
		shadowOf(Looper.getMainLooper()).idle();
		return activity.inputView;
	}

	private static void type(EditText field, String text) {
		// Commits text through the field's input connection, as a soft keyboard does. Cursor
		// position 1 puts the cursor after the new text.
		field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state, so the
		// touch lands at (1, 1) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void inputBoxTypesSendsAndBreaksLines() throws Exception {
		// Names the page functions for text changes, sending and new lines, each called with a
		// {"text": ...} object.
		IMInputView bar = inputBox(json("onInputTextChanged", "chg", "onSendText", "snd", "onNewLine", "nl"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(bar.isShown());
		type(bar.getEditText(), "hello");
		assertTrue(scripts().contains("chg({\"text\":\"hello\"})"));
		bar.findViewById(R.id.btn_send).performClick();
		assertTrue(scripts().contains("snd({\"text\":\"hello\"})"));
		// Sending clears the field, so the following steps start from empty text.
		assertEquals("", bar.getText());

		// With returnKeyType "default", Enter adds a line break and calls the new-line function
		// instead of sending. JSON writes the break as \n.
		inputBox(json("returnKeyType", "default"));
		type(bar.getEditText(), "ab");
		bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(scripts().contains("nl({\"text\":\"ab\\n\"})"));
		assertEquals("ab\n", bar.getText());

		inputBox(json("returnKeyType", "send"));
		// With returnKeyType "send", Enter down alone sends the current text "ab\n" and clears the
		// field.
		bar.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(scripts().contains("snd({\"text\":\"ab\\n\"})"));
		assertEquals("", bar.getText());

		inputBox(json("hide", 1));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void emoticonsGoInAndOutWhole() throws Exception {
		// The face tag becomes the text [ee_5] with one ImageSpan, as EmoticonParser writes it, so
		// 2 + 6 + 1 gives 9 characters.
		IMInputView bar = inputBox(json("text", "hi<garvaria:face>5</garvaria:face>!"));
		Spanned text = bar.getEditText().getText();
		assertEquals("hi[ee_5]!", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

		bar.findViewById(R.id.iv_emoticons_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) bar.findViewById(R.id.gridview);
		assertTrue(grid.isShown());
		// Grid position 3 appends [ee_3] as a new spanned emoticon.
		grid.performItemClick(null, 3, 3);
		assertEquals("hi[ee_5]![ee_3]", bar.getText());
		assertEquals(2, bar.getEditText().getText().getSpans(0, 20, ImageSpan.class).length);
		// Position 21 deletes backwards, removing a whole emoticon at once: "hi[ee_5]![ee_3]"
		// loses [ee_3], then the "!" alone, then all of [ee_5], leaving "hi".
		grid.performItemClick(null, 21, 21);
		assertEquals("hi[ee_5]!", bar.getText());
		grid.performItemClick(null, 21, 21);
		assertEquals("hi[ee_5]", bar.getText());
		grid.performItemClick(null, 21, 21);
		assertEquals("hi", bar.getText());
	}

	@Test
	public void voiceModeRecordsWhilePressed() throws Exception {
		IMInputView bar = inputBox(json("voiceMode", true, "onVoiceRecorded", "vr"));
		// voiceMode allows voice input; this click switches the bar to its press-to-speak button.
		bar.findViewById(R.id.btn_set_mode_voice).performClick();
		View speak = bar.findViewById(R.id.btn_press_to_speak2);
		assertTrue(speak.isShown());
		touch(speak, MotionEvent.ACTION_DOWN);
		// Pressing starts a recording, whose target file must be the only file in this test's new
		// temp folder.
		File[] files = FileUtils.getTmpDir().listFiles();
		assertEquals(1, files.length);
		FileOutputStream mic = new FileOutputStream(files[0]);
		// Stands for the sound the microphone would have written, so the file is not empty when
		// the press ends.
		mic.write(new byte[100]);
		mic.close();
		touch(speak, MotionEvent.ACTION_UP);
		// Releasing reports the file's path, with slashes escaped as \/ by JSON. The duration is 0
		// because no duration was registered for this file.
		assertTrue(scripts().contains("vr({\"path\":\"" + files[0].getAbsolutePath().replace("/", "\\/") + "\",\"duration\":0})"));
		// a press that another window takes over ends as a release does
		touch(speak, MotionEvent.ACTION_DOWN);
		File second = null;
		// Finds the second recording's file as the one that differs from the first.
		for (File f : FileUtils.getTmpDir().listFiles()) {
			second = f.equals(files[0]) ? second : f;
		}
		mic = new FileOutputStream(second);
		mic.write(new byte[100]);
		mic.close();
		// ACTION_CANCEL must report the recording just as a release does.
		touch(speak, MotionEvent.ACTION_CANCEL);
		assertTrue(scripts().contains("vr({\"path\":\"" + second.getAbsolutePath().replace("/", "\\/") + "\",\"duration\":0})"));
	}

	@Test
	public void inputBoxHearsNoLayoutOnceItsScreenIsGone() throws Exception {
		inputBox(json("onKeyboardChanged", "kb"));
		int heard = scripts().size();
		// The screen is torn down here, and controller is set to null so stopApp does not destroy
		// it a second time.
		controller.pause().stop().destroy();
		controller = null;
		// A layout-size broadcast sent after the activity is gone must add no script to the page.
		activity.getApplication().sendBroadcast(new Intent("ACTION_LAYOUT_SIZECHANGE").putExtra("LAYOUT_SIZECHANGE_HEIGHT", 100));
		assertEquals(heard, scripts().size());
	}

	@Test
	public void extfuncShowsItsButtonAndCallsBack() throws Exception {
		// Only onSelectPhoto is named, so only the photo button should appear in the more panel.
		IMInputView bar = inputBox(json("extfunc", json("onSelectPhoto", "pick")));
		bar.findViewById(R.id.btn_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.findViewById(R.id.btn_picture).isShown());
		// The take-picture panel stays gone because no onTakePicture callback was given.
		assertEquals(View.GONE, bar.findViewById(R.id.btn_take_picture_panel).getVisibility());
		bar.findViewById(R.id.btn_picture).performClick();
		// The photo button calls the named function with type 1.
		assertTrue(scripts().contains("pick({\"type\":1})"));
		// a request without extfunc hides the button until one names it again
		inputBox(json("hide", 1));
		inputBox(json("extfunc", json("onSelectPhoto", "pick")));
		// The bar still exists after hide, and a new request naming extfunc shows the more and
		// photo buttons again.
		assertTrue(bar.findViewById(R.id.btn_more).isShown() && bar.findViewById(R.id.btn_picture).isShown());
	}

	@Test
	public void layoutChangesReachTheKeyboardCallback() throws Exception {
		IMInputView bar = inputBox(json("onKeyboardChanged", "kb"));
		// Width and height of the resize layout before the keyboard takes space.
		int w = activity.resizeLayout.getWidth(), h = activity.resizeLayout.getHeight();
		// the soft keyboard takes 100 pixels off the page
		activity.resizeLayout.layout(0, 0, w, h - 100);
		// The report gives the bar's height and takes the bar from the shrunk layout for the
		// keyboard height. For example, h = 800 and a bar 100 high give keyboardHeight 800 - 100 -
		// 100 = 600.
		assertTrue(scripts().contains("kb({\"state\":\"show\",\"height\":" + bar.getHeight() + ",\"layoutType\":0,\"keyboardHeight\":"
				+ (h - 100 - bar.getHeight()) + "})"));
		// Lets 250 ms of real time pass before the layout changes again.
		Thread.sleep(250);
		inputBox(json("hide", 1));
		activity.resizeLayout.layout(0, 0, w, h);
		// With the bar hidden and the full height back, the report is "hide" with the whole height
		// h and keyboardHeight 0.
		assertTrue(scripts().contains("kb({\"state\":\"hide\",\"height\":" + h + ",\"layoutType\":0,\"keyboardHeight\":0})"));
	}

	@Test
	public void drawsTheInputBar() throws Exception {
		// Naming both extfunc callbacks shows both extra buttons, and the emoticon panel is opened
		// before drawing.
		IMInputView bar = inputBox(json("extfunc", json("onSelectPhoto", "pick", "onTakePicture", "shoot")));
		bar.findViewById(R.id.iv_emoticons_normal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the whole bar, children included, into a bitmap the size of the bar.
		bar.draw(new Canvas(bitmap));
		GridView grid = (GridView) bar.findViewById(R.id.gridview);
		int[] origin = new int[2];
		// The bar's window position is subtracted from each child's position to turn window
		// coordinates into bitmap coordinates.
		bar.getLocationInWindow(origin);
		// Checks the voice button, the more button, the first emoticon cell and cell 21, the
		// delete cell.
		for (View v : new View[] {bar.findViewById(R.id.btn_set_mode_voice), bar.findViewById(R.id.btn_more), grid.getChildAt(0), grid.getChildAt(21)}) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			HashSet<Integer> colours = new HashSet<Integer>();
			// Clamps the scan to the bitmap, since a child may reach past the bar's edge.
			for (int x = at[0] - origin[0]; x < Math.min(at[0] - origin[0] + v.getWidth(), bitmap.getWidth()); x++) {
				for (int y = at[1] - origin[1]; y < Math.min(at[1] - origin[1] + v.getHeight(), bitmap.getHeight()); y++) {
					colours.add(bitmap.getPixel(x, y));
				}
			}
			// A view that drew nothing would fill its area with one colour, so more than one
			// colour shows it was drawn.
			assertTrue(v + " " + colours.size(), colours.size() > 1);
		}
	}

	@Test
	public void webTextViewLifecycle() throws Exception {
		// Creates a field with a frame, text, style, return key and colours given as 0xAARRGGBB
		// strings, with the font size as a string.
		JSONObject created = api("/app/ctrl/webtextview/create/", json("onTextChanged", "tc", "onReturnKey", "rk",
				"frame", json("x", 10, "y", 20, "width", 200, "height", 50), "text", "a", "style", "simple",
				"returnKeyType", "send", "textStyle", json("fontColor", "0xFFFF0000", "fontSize", "12", "backgroundColor", "0xFF00FF00")));
		assertEquals("S_OK", created.getString("code"));
		String taskId = created.getJSONObject("var").getString("taskId");
		// The activity keeps each created field under its taskId.
		WebViewEditText field = activity.editTexts.get(taskId);
		JSONObject got = api("/app/ctrl/webtextview/property/", json("taskId", taskId)).getJSONObject("var");
		assertEquals("{\"x\":10,\"y\":20,\"width\":200,\"height\":50}", got.getJSONObject("frame").toString());
		assertEquals("a", got.getString("text"));
		assertEquals("simple", got.getString("style"));
		assertEquals("send", got.getString("returnKeyType"));
		// A newly created field is hidden until beginedit.
		assertEquals("1", got.getString("hide"));
		JSONObject style = got.getJSONObject("textStyle");
		// Colours come back in lowercase hex, and the font size comes back as the number 12.
		assertEquals("0xffff0000", style.getString("fontColor"));
		assertEquals("0xff00ff00", style.getString("backgroundColor"));
		assertEquals(12, style.getDouble("fontSize"), 0.01);

		assertEquals("S_OK", api("/app/ctrl/webtextview/beginedit/", json("taskId", taskId)).getString("code"));
		// beginedit shows and focuses the field and raises the soft keyboard.
		assertTrue(field.isShown() && field.isFocused());
		shadowOf(Looper.getMainLooper()).idle();
		// After layout the field is as wide as its frame.
		assertEquals(200, field.getWidth());
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		// The cursor goes after "a", so typing "b" gives "ab", which the text-change function
		// receives together with the taskId.
		field.setSelection(1);
		type(field, "b");
		assertTrue(scripts().contains("tc({\"taskId\":\"" + taskId + "\",\"text\":\"ab\"})"));
		// IME_ACTION_SEND matches the "send" return key and calls the return-key function.
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(scripts().contains("rk({\"taskId\":\"" + taskId + "\",\"text\":\"ab\"})"));

		// A property request that sets fields answers with the values now in effect.
		got = api("/app/ctrl/webtextview/property/", json("taskId", taskId, "frame", json("x", 5, "y", 6, "width", 70, "height", 80),
				"text", "x", "style", "detail", "returnKeyType", "go", "keyboardType", "email", "hide", "0")).getJSONObject("var");
		assertEquals("{\"x\":5,\"y\":6,\"width\":70,\"height\":80}", got.getJSONObject("frame").toString());
		assertEquals("x", got.getString("text"));
		assertEquals("detail", got.getString("style"));
		assertEquals("go", got.getString("returnKeyType"));
		assertEquals("email", got.getString("keyboardType"));
		assertEquals("0", got.getString("hide"));
		// The new frame width reaches the field's layout params.
		assertEquals(70, field.getLayoutParams().width);
		assertEquals("phone", api("/app/ctrl/webtextview/property/", json("taskId", taskId, "keyboardType", "phone")).getJSONObject("var").getString("keyboardType"));
		assertEquals("number", api("/app/ctrl/webtextview/property/", json("taskId", taskId, "keyboardType", "number")).getJSONObject("var").getString("keyboardType"));
		// An IME_ACTION_GO here must bring no return-key call with the text "x".
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertFalse(scripts().contains("rk({\"taskId\":\"" + taskId + "\",\"text\":\"x\"})"));
		// hide is accepted as the number 1 and read back as the string "1", and the field stops
		// being shown.
		assertEquals("1", api("/app/ctrl/webtextview/property/", json("taskId", taskId, "hide", 1)).getJSONObject("var").getString("hide"));
		assertFalse(field.isShown());

		assertEquals("S_OK", api("/app/ctrl/webtextview/destroy/", json("taskId", taskId)).getString("code"));
		// Destroy takes the field out of the view tree, and a second destroy finds no task.
		assertEquals(null, field.getParent());
		assertEquals("FA_TASK_NOT_FOUND", api("/app/ctrl/webtextview/destroy/", json("taskId", taskId)).getString("code"));
	}
}
