/*
 * Classifies a character by its Unicode script.
 */
package com.ralneza.nps.Helper;

public class StringHelper {
    /**
     * Whether the one-character string is a Chinese, Japanese or Korean character.
     */
    public static boolean isCjkChar(String str) {
        // str must be non-empty, and only its first code point counts. A supplementary Han
        // character therefore passes, while ideographic punctuation (script COMMON) does not.
        Character.UnicodeScript script = Character.UnicodeScript.of(str.codePointAt(0));
        return script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL;
    }
}
