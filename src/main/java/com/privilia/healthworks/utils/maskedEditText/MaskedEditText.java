package com.privilia.healthworks.utils.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.privilia.healthworks.R;

/**
 * An EditText that shows what is typed in the layout's mask, where each '#' takes one typed
 * character and every other character is shown as it is, e.g. "(###) ###-####".
 */
public class MaskedEditText extends AppCompatEditText implements TextWatcher {

    private final String mask;
    // How many characters the mask takes: one for each '#'.
    private final int slots;
    private String rawText = "";
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = array.getString(R.styleable.MaskedEditText_mask);
        array.recycle();
        // E.g. "(###) ###-####" gives 10.
        slots = mask == null ? 0 : mask.replaceAll("[^#]", "").length();
        addTextChangedListener(this);
    }

    /**
     * The typed characters alone, without the mask.
     */
    public String getRawText() {
        return rawText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs before the watchers added later, so they already read the new raw text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mask == null) {
            // Without a mask the text is taken whole and afterTextChanged leaves it alone.
            rawText = s.toString();
            return;
        }
        StringBuilder raw = new StringBuilder();
        for (char c : s.toString().toCharArray()) {
            // Any character found in the mask is taken as mask text and dropped, e.g. '(' and '-'
            // for the phone mask; typed characters past slots are cut off.
            if (mask.indexOf(c) < 0 && raw.length() < slots) {
                raw.append(c);
            }
        }
        rawText = raw.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mask == null || formatting) {
            return;
        }
        StringBuilder masked = new StringBuilder();
        int next = 0;
        // Stops after the last typed character, so no trailing mask text is shown: raw "555" gives
        // "(555", and empty raw text gives "".
        for (int i = 0; i < mask.length() && next < rawText.length(); i++) {
            masked.append(mask.charAt(i) == '#' ? rawText.charAt(next++) : mask.charAt(i));
        }
        // Replaced only when it differs, so text that is already formatted is left untouched.
        if (!masked.toString().equals(s.toString())) {
            // The replace fires the watchers again; the flag stops this method from running again,
            // while onTextChanged reruns and recomputes the same raw text.
            formatting = true;
            s.replace(0, s.length(), masked);
            formatting = false;
        }
    }
}
