package com.garvaria.seekmei.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face tags into emoticons: "<garvaria:face>12</garvaria:face>" becomes the text "[ee_12]"
 * shown as drawable ee_12. A tag whose drawable does not exist stays as it is.
 */
public final class EmoticonParser {
	private static final Pattern FACE_TAG = Pattern.compile("<garvaria:face>(\\d+)</garvaria:face>");
	private static final Pattern EMOTICON = Pattern.compile("\\[ee_\\d+\\]");

	public static CharSequence parse(Context context, String text) {
		SpannableStringBuilder out = new SpannableStringBuilder();
		Matcher m = FACE_TAG.matcher(text);
		int last = 0;
		while (m.find()) {
			out.append(text, last, m.start());
			String name = "ee_" + m.group(1);
			int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId == 0) {
				out.append(m.group());
			} else {
				int start = out.length();
				out.append("[" + name + "]");
				out.setSpan(new ImageSpan(context, resId), start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			last = m.end();
		}
		out.append(text, last, text.length());
		return out;
	}

	/**
	 * True when the whole text is one emoticon as parse writes it, "[" to "]".
	 */
	public static boolean isEmoticon(String text) {
		return EMOTICON.matcher(text).matches();
	}
}
