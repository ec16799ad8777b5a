/*
 * Restricts an EditText to CJK ideographs in the range U+4E00 to U+9FA5 and to a maximum length,
 * by chaining two InputFilters.
 */
package com.welvavan.sdk;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class UtilsInputFilter {

    /** Lets the EditText take only Chinese characters (U+4E00 to U+9FA5), at most max of them. */
    public static void chineseFilter(Context context, EditText editText, int max) {
        InputFilter chinese = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Keeps only the inserted characters in range; typing "a中b" inserts just "中".
                // Returning null accepts the source unchanged, which keeps its spans.
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c >= '\u4e00' && c <= '\u9fa5') {
                        kept.append(c);
                    }
                }
                if (kept.length() == end - start) {
                    return null;
                }
                return kept.toString();
            }
        };
        // The filters run in array order: the Chinese filter first, then LengthFilter cuts what is
        // left to max.
        editText.setFilters(new InputFilter[]{chinese, new InputFilter.LengthFilter(max)});
    }
}
