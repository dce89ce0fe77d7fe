package cn.ralvitor.ecalendar.common;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns a name into the key it sorts by in contact lists: its pinyin in capitals (Chinese
 * characters transliterated), or "#" when it does not start with a letter.
 */
public class StringTransformer {
    private Transliterator toLatin;

    public String transform(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String latin = name;
        try {
            if (toLatin == null) {
                toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = toLatin.transliterate(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        latin = latin.trim().toUpperCase(Locale.US);
        if (latin.isEmpty() || latin.charAt(0) < 'A' || latin.charAt(0) > 'Z') {
            return "#";
        }
        return latin;
    }
}
