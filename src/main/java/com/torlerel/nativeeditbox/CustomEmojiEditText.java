/*
 * An EditText that keeps its text on one line by stripping newlines as they are typed or pasted.
 * After each edit it hands the text to an EmojiProcessor, which draws private-use emoji characters
 * as images.
 */
package com.torlerel.nativeeditbox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CustomEmojiEditText extends EditText {
    private final EmojiProcessor emojiProcessor;

    public CustomEmojiEditText(Context context) {
        super(context);
        this.emojiProcessor = new EmojiProcessor(context);
        initTextWatcher();
    }

    private void initTextWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText re-enters this watcher, but the new text has no newline, so the second
                // pass does nothing. The caret is then put at the end of the shortened text.
                if(s.toString().contains("\n")){
                    String str=s.toString().replace("\n","");
                    CustomEmojiEditText.this.setText(str);
                    CustomEmojiEditText.this.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                emojiProcessor.process(s);
            }
        });
    }
}
