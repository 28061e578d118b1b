/** Stand-in for a Places autocomplete prediction (service, not served): a known place's full name,
 * the typed part styled. */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String fullText;
    private final int matchStart;
    private final int matchLength;

    AutocompletePrediction(String fullText, int matchStart, int matchLength) {
        this.fullText = fullText;
        this.matchStart = matchStart;
        this.matchLength = matchLength;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle != null) text.setSpan(matchStyle, matchStart, matchStart + matchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
