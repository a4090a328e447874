/*
 * Colors parts of a TextView's text. create copies the view's current text into a SpannableString.
 * Each draw call adds color spans over the first occurrence of a given substring, and commit
 * writes the styled text back to the view. The draw methods return this, so calls chain before a
 * single commit, and nothing shows until commit runs.
 */
package com.zalteno.ui.component;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

@SuppressWarnings("unused")
public class TextViewDrawer
{
    /**
     * Plain-text snapshot used for searching; the spans go on _text_spannable, which holds the
     * same characters.
     */
    String _text;
    Spannable _text_spannable;
    TextView _text_view;

    //==============================================================================================
    private TextViewDrawer()
    {
    }

    //==============================================================================================
    public static TextViewDrawer create(TextView aTextView)
    {
        TextViewDrawer util = new TextViewDrawer();
        util._text_view = aTextView;
        // toString drops any styling already on the view's text, so commit replaces it with only
        // the spans added here.
        util._text = aTextView.getText().toString();
        util._text_spannable = new SpannableString(util._text);
        return util;
    }

    //----------------------------------------------------------------------------------------------
    public void commit()
    { _text_view.setText(_text_spannable);}

    //----------------------------------------------------------------------------------------------
    private boolean available()
    { return true; }

    //----------------------------------------------------------------------------------------------
    // Sets the color of the string part in the TextView
    public TextViewDrawer drawTextForground(String aString, int forgroundColor)
    {
        // Null or empty substrings are ignored; available() returns true, so only the string check
        // decides.
        if (aString != null && aString.length() != 0 && available())
        {
            // Only the first match is colored. For the text "Total: 42 items" and the substring
            // "42", start is 7 and end is 9, so characters 7 and 8 change color. A missing
            // substring leaves the text unchanged.
            int start = _text.indexOf(aString);
            if (start >= 0)
            {
                int end = start + aString.length();
                _text_spannable.setSpan(new ForegroundColorSpan(forgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    //----------------------------------------------------------------------------------------------
    public TextViewDrawer drawTextBackground(String aString, int backgroundColor)
    {
        if (aString != null && aString.length() != 0 && available())
        {
            int start = _text.indexOf(aString);
            if (start >= 0)
            {
                int end = start + aString.length();
                _text_spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    //----------------------------------------------------------------------------------------------
    public TextViewDrawer drawTextForgroundAndBackground(String aString, int forgroundColor, int backgroundColor)
    {
        if (aString != null && aString.length() != 0 && available())
        {
            int start = _text.indexOf(aString);
            if (start >= 0)
            {
                int end = start + aString.length();
                // Both spans cover the same range; draw calls on overlapping text add further
                // spans rather than replacing earlier ones.
                _text_spannable.setSpan(new ForegroundColorSpan(forgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                _text_spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }
}
