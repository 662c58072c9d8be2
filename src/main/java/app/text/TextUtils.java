package app.text;

import kotlin.text.StringsKt;

/**
 * String helpers for page input: capping lengths, blank checks and cutting at a delimiter.
 */
public abstract class TextUtils {
    /** The first n characters of s, or s when it is shorter. */
    public static String truncate(String s, int n) {
        return StringsKt.take(s, n);
    }

    /** Empty or only whitespace. */
    public static boolean isBlank(String s) {
        return StringsKt.isBlank(s);
    }

    /** The part of s before the first c, or the whole s when c is absent. */
    public static String substringBefore(String s, char c) {
        return StringsKt.substringBefore(s, c, s);
    }
}
