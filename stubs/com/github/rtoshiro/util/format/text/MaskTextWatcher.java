// Stand-in for the rtoshiro mask watcher: reformats an EditText's text with its mask each time the user changes it.
package com.github.rtoshiro.util.format.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;

public class MaskTextWatcher implements TextWatcher {

    private final EditText editText;
    private final SimpleMaskFormatter formatter;
    /** True while this watcher sets the text, so that change is not formatted again. */
    private boolean formatting;

    public MaskTextWatcher(EditText editText, SimpleMaskFormatter formatter) {
        this.editText = editText;
        this.formatter = formatter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = formatter.format(s.toString());
        if (!formatted.equals(s.toString())) {
            formatting = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            formatting = false;
        }
    }
}
