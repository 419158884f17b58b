/*
 * String helpers: word capitalisation, an emptiness check that delegates to Android's TextUtils,
 * and valueOf overloads that format lists, maps and arrays for display, each returning "null" for
 * a null input.
 */
package pelmelin.core.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class StringUtils {

    private static final String TAG = StringUtils.class.getSimpleName();

    /**
     * Splits on single spaces, lowercases each word and uppercases its first character, e.g.
     * "hELLO wORLD" becomes "Hello World". Null or empty input is returned as is. If any exception
     * occurs, such as charAt(0) on the empty word between two consecutive spaces, the original
     * string is returned unchanged.
     */
    public static String capitalizeFirstLetters(String str) {
        try {
            if (isEmpty(str)) {
                return str;
            }
            StringBuilder builder = new StringBuilder();
            String[] array = str.split(" ");
            for (int i = 0; i < array.length; i++) {
                String word = array[i].toLowerCase();
                builder.append(String.valueOf(word.charAt(0)).toUpperCase());
                builder.append(word.subSequence(1, word.length()));
                if (i != array.length - 1) {
                    builder.append(" ");
                }
            }
            str = builder.toString();
        } catch (Exception ex) {
        }
        return str;
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Every element is followed by a comma, including the last: a list of 1 and 2 formats as
     * "[1,2,]", and an empty list as "[]".
     */
    public static String valueOf(List<?> list) {
        if (list == null) return "null";
        StringBuilder builder = new StringBuilder("[");
        for (Object item : list) {
            builder.append(String.valueOf(item)).append(",");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Entries come in the map's own iteration order and each ends with a comma, e.g. "{a: 1,}".
     */
    public static String valueOf(Map<?, ?> map) {
        if (map == null) return "null";
        StringBuilder builder = new StringBuilder("{");
        for (Object key : map.keySet()) {
            builder.append(String.valueOf(key)).append(": ").append(String.valueOf(map.get(key))).append(",");
        }
        builder.append("}");
        return builder.toString();
    }

    public static String valueOf(Object[] array) {
        if (array == null) return "null";
        StringBuilder builder = new StringBuilder("[");
        for (Object item : array) {
            builder.append(String.valueOf(item)).append(",");
        }
        builder.append("]");
        return builder.toString();
    }

    public static String valueOf(int[] array) {
        if (array == null) return "null";
        StringBuilder builder = new StringBuilder("[");
        // The loop boxes each int to an Object before formatting; the output uses the same
        // trailing-comma format as the other overloads.
        for (Object item : array) {
            builder.append(String.valueOf(item)).append(",");
        }
        builder.append("]");
        return builder.toString();
    }
}
