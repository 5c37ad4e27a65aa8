/*
 * A text field for picking several users in a row, split by whatever Tokenizer is set. Each
 * dropdown pick appends the User to selectedUsers and reports the id list through OnChangeUserIds.
 * A backspace that removes a separator's trailing space drops the last user and rebuilds the text
 * from the remaining list. The caret is kept at the end, and names are escaped and rendered from
 * HTML, with negative-id users tinted. setTokenizer must be called before any completion or
 * deletion, because replaceText and the watcher both read the stored tokenizer.
 */
package ru.dallarex.nornikel.custom;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.db.models.User;

public class MultiAutoCompleteUserView extends MultiAutoCompleteTextView {

    private MultiAutoCompleteTextView.Tokenizer tokenizer;

    /**
     * Kept in pick order. Removal only ever takes the last entry.
     */
    private List<User> selectedUsers = new ArrayList<>();

    private OnChangeUserIds listener = null;

    public MultiAutoCompleteUserView(Context context) {
        super(context);
        init();
    }

    public MultiAutoCompleteUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiAutoCompleteUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setDropDownBackgroundResource(R.drawable.popup_shadow);
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                // There is no duplicate check: picking the same user twice adds it twice, and its
                // id appears twice in getIds.
                selectedUsers.add(user);
                InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                if (listener != null) {
                    listener.onChanged(getIds());
                }
            }
        });

        addTextChangedListener(new BackspaceTextWatcher());
    }

    public void setChangeUserIds(OnChangeUserIds listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Return true if you have consumed the event, false if you haven't.
        // The default implementation may send the event to the native IME methods
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPopupShowing()) {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.hideSoftInputFromWindow(findFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                    return true;
                }
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Builds a new list on each call, so the listener gets ids in pick order.
     */
    private List<Long> getIds() {
        List<Long> ret = new ArrayList<>();
        for (User u : selectedUsers) ret.add(u.id);
        return ret;
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        CharSequence text = getText();
        if (text != null) {
            if (start != text.length() || end != text.length()) {
                // Keeping the caret at the end means edits and completions always act on the last
                // token.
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
            if (u.id < 0) {
                return "<font color=\"#d35f5f\">" + TextUtils.htmlEncode(u.toString()) + "</font>";
            }
        }
        return TextUtils.htmlEncode(super.convertSelectionToString(selectedItem).toString());
    }

    @Override
    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer t) {
        tokenizer = t;
        super.setTokenizer(t);
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        // The current token runs from its start up to the caret, which onSelectionChanged holds at
        // the end of the text.
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(getText(), end);
        Editable editable = getText();
        QwertyKeyListener.markAsReplaced(editable, start, end, "");
        // terminateToken appends the tokenizer's separator. With a comma tokenizer, "Bob" becomes
        // "Bob, ".
        editable.replace(start, end, tokenizer.terminateToken(Html.fromHtml(text.toString())));
    }

    private final class BackspaceTextWatcher implements TextWatcher {

        private boolean needUpdate = false;

        /**
         * Set in onTextChanged when fewer characters were inserted than removed, and read by the
         * afterTextChanged that follows.
         */
        private boolean deleting = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            deleting = count < before;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // needUpdate toggles so the re-entrant call caused by the replace below sees it true,
            // turns it false and removes nothing more. After a deletion, a jump of more than 1
            // between token starts means the trailing space after a separator was deleted. With a
            // comma tokenizer, "Ann, Bob, " becomes "Ann, Bob,". The start at 9 is 9 and the start
            // at 8 is 5, and 4 > 1, so the last user is removed. A comma typed by hand is no
            // deletion and removes nothing.
            needUpdate = !needUpdate && deleting && s.length() > 0 && tokenizer.findTokenStart(s, s.length()) - tokenizer.findTokenStart(s, s.length() - 1) > 1;
            if (needUpdate) {
                // With no users picked, deleting a separator only changes the text.
                if (selectedUsers.size() > 0){
                    selectedUsers.remove(selectedUsers.size() - 1);
                    Editable editable = MultiAutoCompleteUserView.this.getText();
                    // The whole text is rebuilt from the list, so any typed search text that has
                    // not been picked is discarded too.
                    editable.replace(0, s.length(), Html.fromHtml(prepareMultiUserString()));
                    if (listener != null) {
                        listener.onChanged(getIds());
                    }
                }
            }
        }

        /**
         * Joins each remaining name, escaped, followed by a fixed ", " and tinted for negative
         * ids. The separator does not come from the tokenizer. For example, Ann and Bob give "Ann,
         * Bob, ".
         */
        private String prepareMultiUserString() {
            StringBuilder sb = new StringBuilder();
            for (User u : selectedUsers) {
                if (u.id < 0) {
                    sb.append("<font color=\"#d35f5f\">");
                    sb.append(TextUtils.htmlEncode(u.getFullName()));
                    sb.append("</font>");
                } else {
                    sb.append(TextUtils.htmlEncode(u.getFullName()));
                }
                sb.append(", ");
            }

            return sb.toString();
        }

    }

    public interface OnChangeUserIds {
        void onChanged(List<Long> ids);
    }

}
