/*
 * A text field that autocompletes User entries and remembers the id of the chosen one. A dropdown
 * pick or setSelection stores the id and reports it through OnChangeUserId. While an id is held,
 * the input filter refuses typing, and any deletion clears both the id and the whole text. The
 * field therefore holds either a chosen user or free search text. The caret is pinned to the end,
 * and completions are rendered from HTML so that users with negative ids appear tinted.
 */
package ru.dallarex.nornikel.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.User;

public class AutoCompleteUserView extends AutoCompleteTextView {

    /**
     * Null means no user is chosen; non-null means the text shows that user's name.
     */
    private Long selectedId = null;

    private OnChangeUserId listener = null;

    public AutoCompleteUserView(Context context) {
        super(context);
        init();
    }

    public AutoCompleteUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCompleteUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoCompleteUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * selectedId is cleared before setText and set after it, because the input filter drops edits
     * while an id is held.
     */
    public void setSelection(User user) {
        this.selectedId = null;
        this.setText(user.getFullName());
        this.selectedId = user.id;
        if (listener != null) {
            listener.changeId(this.selectedId);
        }
    }

    private void init() {
        setDropDownBackgroundResource(R.drawable.popup_shadow);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items must be User objects, or this cast fails.
                User user = (User) parent.getItemAtPosition(position);
                // Android runs replaceText before this listener, so the name was written while
                // selectedId was still null and the filter let it through.
                selectedId = user.id;
                InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                if (listener != null) {
                    listener.changeId(selectedId);
                }
            }
        });

        this.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null accepts the edit unchanged; returning "" drops the inserted text.
                if (selectedId != null) {
                    // dend > dstart means existing characters are being removed or replaced, as
                    // with a backspace. That drops the held id, reports null and empties the
                    // field. A pure insertion, where dend equals dstart, is simply refused.
                    if (dend > dstart) {
                        selectedId = null;
                        if (listener != null) {
                            listener.changeId(selectedId);
                        }
                        // setText passes through this filter again, but selectedId is already
                        // null, so that nested call accepts the empty text.
                        setText("");
                        return "";
                    } else {
                        return "";
                    }
                }
                return null;
            }
        }
        });

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Return true if you have consumed the event, false if you haven't.
        // The default implementation may send the event to the native IME methods
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while the dropdown is showing only hides the soft keyboard, and consumes the
            // key only if the keyboard was actually hidden. In every other case the key goes to
            // the default handling.
            if (isPopupShowing()) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setChangeUserId(OnChangeUserId listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        CharSequence text = getText();
        if (text != null) {
            // A caret or range anywhere but the end is replaced by a caret at the end. For
            // example, tapping at 2 in "Anna" moves the caret to 4. This calls TextView's
            // setSelection(int, int), not the User overload, and re-enters here with end positions
            // that then reach super.
            if (start != text.length() || end != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(start, end);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof User) {
            User u = (User) selectedItem;
            // A negative id wraps the escaped name in a font tag so that replaceText renders it
            // tinted. Any other item uses the default conversion, escaped for HTML.
            if (u.id < 0) {
                return "<font color=\"#d35f5f\">" + TextUtils.htmlEncode(u.toString()) + "</font>";
            }
        }
        return TextUtils.htmlEncode(super.convertSelectionToString(selectedItem).toString());
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        // The completion text is parsed as HTML; convertSelectionToString escapes the name in it.
        setText(Html.fromHtml(text.toString()));
        Editable spannable = getText();
        // Puts the caret after the inserted name.
        Selection.setSelection(spannable, spannable.length());
    }

    public interface OnChangeUserId {
        /**
         * Receives null when the chosen user is cleared by an edit.
         */
        void changeId(Long id);
    }
}
