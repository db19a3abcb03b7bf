/*
 * Trims and adds string affixes for path and key cleanup, and maps text names to Android IME
 * action ids and InputType flags. Null or empty arguments come back unchanged rather than
 * throwing.
 */
package com.garvaria.seekmei;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

public final class StringUtils {
    public StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return ((text == null) || (text.length() == 0));
    }

    /**
     * Removes every repeat of head from the front, so "//a/" with "/" gives "a/" and a text made
     * only of heads becomes empty. A head longer than the text returns the text unchanged.
     */
    public static String stripLeading(String text, String head) {
        if ((text == null) || (text.length() == 0)
            || (head == null) || (head.length() == 0)
            || (head.length() > text.length())) {
            return text;
        }

        while ((text != null) && text.startsWith(head)) {
            text = text.substring(head.length());
        }

        return text;
    }

    /**
     * Mirror of stripLeading at the end, so "a//" with "/" gives "a".
     */
    public static String stripTrailing(String text, String tail) {
        if ((text == null) || (text.length() == 0)
            || (tail == null) || (tail.length() == 0)
            || (tail.length() > text.length())) {
            return text;
        }

        while ((text != null) && text.endsWith(tail)) {
            text = text.substring(0, text.length() - tail.length());
        }

        return text;
    }

    /**
     * Adds head at most once: with "/", "a" becomes "/a" and "/a" stays as is. An empty text gets
     * no prefix.
     */
    public static String ensurePrefix(String text, String head) {
        if ((text == null) || (text.length() == 0)
            || (head == null) || (head.length() == 0)) {
            return text;
        }

        return (text.startsWith(head) ? text : (head + text));
    }

    /**
     * Same rule at the end; FileUtils.stripPrefixes uses it to make sure a prefix ends in one
     * slash.
     */
    public static String ensureSuffix(String text, String tail) {
        if ((text == null) || (text.length() == 0)
            || (tail == null) || (tail.length() == 0)) {
            return text;
        }

        return (text.endsWith(tail) ? text : (text + tail));
    }

    /**
     * Matches names ignoring case. "default" gives IME_ACTION_UNSPECIFIED, and null, empty or
     * unknown names give IME_ACTION_NONE.
     */
    public static int getImeActionId(String type) {
        int actionId = EditorInfo.IME_ACTION_NONE;

        if ((type == null) || (type.length() == 0)) {
            return actionId;
        }

        if (type.equalsIgnoreCase("default")) {
            actionId = EditorInfo.IME_ACTION_UNSPECIFIED;
        }
        else if (type.equalsIgnoreCase("go")) {
            actionId = EditorInfo.IME_ACTION_GO;
        }
        else if (type.equalsIgnoreCase("search")) {
            actionId = EditorInfo.IME_ACTION_SEARCH;
        }
        else if (type.equalsIgnoreCase("send")) {
            actionId = EditorInfo.IME_ACTION_SEND;
        }
        else if (type.equalsIgnoreCase("next")) {
            actionId = EditorInfo.IME_ACTION_NEXT;
        }
        else if (type.equalsIgnoreCase("done")) {
            actionId = EditorInfo.IME_ACTION_DONE;
        }

        return actionId;
    }

    /**
     * Null, empty, "default" and any unknown name all return the three mask constants combined.
     * Each recognised name replaces that with a class plus at most one variation or flag.
     */
    public static int getInputTypeFlags(String type) {
        // 所有类别、变体与标志位
        int flags = InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION | InputType.TYPE_MASK_FLAGS;

        if ((type == null) || (type.length() == 0)) {
            return flags;
        }

        if (type.equalsIgnoreCase("default")) {
            return flags;
        }

        if (type.equalsIgnoreCase("ascii")) {
            flags =
                  InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        else if (type.equalsIgnoreCase("number")) {
            flags = InputType.TYPE_CLASS_NUMBER;
        }
        else if (type.equalsIgnoreCase("url")) {
            flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        }
        else if (type.equalsIgnoreCase("decimal")) {
            flags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        else if (type.equalsIgnoreCase("phone")) {
            flags = InputType.TYPE_CLASS_PHONE;
        }
        else if (type.equalsIgnoreCase("email")) {
            flags =
                  InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }

        return flags;
    }
}
