/*
 * Asks the user to accept the terms before first use and reports acceptance to the calling
 * activity. Two phrases in the terms sentence become tappable, and both open
 * ActivityTermAndPrivacy. The start button returns RESULT_OK and closes the screen only while the
 * checkbox is checked.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.umnagrcmulticoi.app.R;

public class StartPrivacyActivity extends AppCompatActivity {

    /**
     * Mirrors the checkbox; it starts false, so the button does nothing until the box is ticked.
     */
    boolean agreed = false;

    ClickableSpan termsSpan = new ClickableSpan() {

        @Override
        public void onClick(View textView) {
            startActivity(new Intent(StartPrivacyActivity.this, ActivityTermAndPrivacy.class));
        }
    };

    ClickableSpan privacySpan = new ClickableSpan() {

        @Override
        public void onClick(View textView) {
            startActivity(new Intent(StartPrivacyActivity.this, ActivityTermAndPrivacy.class));
        }
    };

    /**
     * Walks the two parallel arrays, so clickableValue[i] gets actionListener[i] and both arrays
     * must have the same length. Each phrase is found by its first occurrence: a 16-character
     * phrase starting at index 20 is spanned over 20 to 36. A phrase missing from wholeValue gives
     * index -1, and setSpan throws.
     */
    public void setClickableLinks(String wholeValue, TextView view, String[] clickableValue, ClickableSpan[] actionListener) {


        SpannableString ss = new SpannableString(wholeValue);


        for (int counter = 0; counter < clickableValue.length; counter++) {
            ClickableSpan action = actionListener[counter];
            String value = clickableValue[counter];
            int startIndexOfLink = wholeValue.indexOf(value);
            ss.setSpan(action, startIndexOfLink, startIndexOfLink + value.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // LinkMovementMethod is what passes taps on to the ClickableSpans; the transparent
        // highlight hides the colored flash on a tapped link.
        view.setHighlightColor(Color.TRANSPARENT);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ss, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_privacy_layout);
        CheckBox start_checkbox1 = findViewById(R.id.start_checkbox1);
        TextView startbtn =  findViewById(R.id.startbtn);
        TextView tvtandc = findViewById(R.id.tvtandc);
        setClickableLinks(getString(R.string.terms_and_policy), tvtandc, new String[]{"Terms of Service", "Privacy Policy"}, new ClickableSpan[]{termsSpan, privacySpan});
        start_checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreed = true;
                } else {
                    agreed = false;
                }
            }
        });


        // A tap while the box is unchecked is ignored and the screen stays open; leaving by back
        // gives the caller no RESULT_OK.
        startbtn.setOnClickListener(v -> {
            if(agreed){
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
