/*
 * Collects an eight-character code through eight single-line EditText fields, each wired to a
 * SecureTextWatcher, a SecureKeyListener, a LenInputFilter, an onAction handler and a focus
 * listener. Focus moves only through the private requestFocus(EditText), which records the target
 * in currentFocus, and the focus listener pushes any other focus change back to that field. Typing
 * into a filled field spills the input into the next one, and Delete in an empty field steps left.
 * Every text change recolours the action button and the invalid-pin hint. getCode joins the
 * fields, and isCorrect checks length alone or, once setNormalMode has set isPassword, also digit
 * repetition and runs.
 */
package ru.dallarex.nornikel.custom;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.Utils;

public class PinEditView extends FrameLayout {
    /**
     * Number of digit fields; mDigits, the neighbour wiring in init and the bounds check in
     * LenInputFilter depend on it, while init and setVisisbleInvalidPin still name the eight views
     * by id one by one.
     */
    private final int COUNT_DIGS = 8;
    private EditText[] mDigits;
    private TextView invalidPin;
    private Button mAction;
    private boolean isPassword = false;
    /**
     * The only field allowed to keep focus; the focus listener in init sends focus back here
     * whenever another digit takes it.
     */
    private EditText currentFocus = null;
    /**
     * Drawable resource ids for the action button, chosen in init by device type: blueLog once at
     * least five characters are entered, grayLog otherwise.
     */
    public int blueLog;
    public int grayLog;
    private int layoutId;

    public PinEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PinEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Concatenates the fields left to right, so an empty field in the middle just shortens the
     * result: "12", "", "3" gives "123".
     */
    public String getCode() {
        StringBuilder code = new StringBuilder();
        for (EditText part : mDigits) {
            code.append(part.getText());
        }
        return code.toString();
    }

    public void clearInput() {
        for (EditText digit : mDigits) {
            digit.setText("");
        }
    }

    /**
     * Holds when at least five characters are entered in total, whichever fields they sit in.
     */
    private boolean correctRule1() {
        String code = getCode();
        if (code.length() >= 5) {
            return true;
        }
        return false;
    }
    /**
     * Counts each digit 0–9 and fails when any digit occurs more than three times, so "11112"
     * fails and "11122" passes.
     */
    private boolean correctRule2() {
        String code = getCode();
        int[] isItThere = new int[10];

        for(int i =  0; i < code.length(); i++){
            try{
                // Characters outside 0–9 give a numeric value of -1 or above 9, so the index
                // throws and the empty catch skips them, leaving them uncounted.
                isItThere[Character.getNumericValue( code.charAt(i))]++;
            }catch(Exception e){}
        }

        for(int i = 0; i < isItThere.length; i++){
            if(isItThere[i] > 3) return false;
        }

        return true;
    }
    /**
     * Fails on four consecutive digits stepping up or down by one: "1234" fails when the fourth
     * digit raises ascendingRun to 4, "7890" fails because its 0 is read as 10, and "1357" passes.
     */
    private boolean correctRule3() {
        String code = getCode();

        int ascendingRun = 1;
        int descendingRun = 1;
        // Starting at -5 keeps the first digit from extending any run, since no value from 0 to 10
        // differs from -5 by one.
        int previous = -5;
        int previousZeroAsTen = -5;
        for(int i =  0; i < code.length(); i++){
            int j = Character.getNumericValue( code.charAt(i));
            // ascending run: 0 counts as 10 so that "7890" is a sequence
            if((j == 0 ? 10 : j) - previous == 1){
                ascendingRun++;
            }else{
                ascendingRun = 1;
            }
            // Descending run: previousZeroAsTen stores a previous 0 as 10, so in "1098" the step
            // from 0 to 9 counts as a step down.
            if(j - previousZeroAsTen == -1){
                descendingRun++;
            }else{
                descendingRun = 1;
            }
            if(ascendingRun == 4 || descendingRun == 4){
                return false;
            }
            // previous keeps the raw value, so a 0 followed by 1 also counts upward: "9012"
            // reaches ascendingRun 4 on the 2.
            previous = j;
            previousZeroAsTen = j == 0 ? 10 : j;
        }
        return true;
    }
    /**
     * Validates and updates the hint in one call: with isPassword set all three rules must hold,
     * otherwise only the length rule, and the result also shows or hides the invalid-pin text.
     */
    public boolean isCorrect() {
        boolean ret = false;
        if(isPassword) {
            if(correctRule1() && correctRule2() && correctRule3()){
                ret = true;
            }
        } else {
            if(correctRule1())
                ret = true;
        }
        if(ret){
            setVisisbleInvalidPin(false);
        } else {
            setVisisbleInvalidPin(true);
        }
        return ret;
    }

    /**
     * When on, shows the hint and turns all eight underlines carmine pink; when off, INVISIBLE
     * keeps the hint's space in the layout so the fields do not shift.
     */
    public void setVisisbleInvalidPin(boolean on){
        int color;
        if (on) {
            invalidPin.setVisibility(VISIBLE);
            color = R.color.carmine_pink;
        }else{
            invalidPin.setVisibility(INVISIBLE);
            color = R.color.black_main_12;
        }

        findViewById(R.id.underline1).setBackgroundResource(color);
        findViewById(R.id.underline2).setBackgroundResource(color);
        findViewById(R.id.underline3).setBackgroundResource(color);
        findViewById(R.id.underline4).setBackgroundResource(color);
        findViewById(R.id.underline5).setBackgroundResource(color);
        findViewById(R.id.underline6).setBackgroundResource(color);
        findViewById(R.id.underline7).setBackgroundResource(color);
        findViewById(R.id.underline8).setBackgroundResource(color);
    }

    /**
     * Sets isPassword, which makes isCorrect and the text watcher apply the repetition and run
     * rules; it also swaps the button and hint texts and refreshes the button colour for the
     * current input.
     */
    public void setNormalMode() {
        currentFocus = mDigits[0];
        mDigits[0].requestFocus();
        mAction.setText(R.string.set_pin_btn);
        invalidPin.setText(getContext().getString(R.string.not_meet_pin));
        isPassword = true;
        if(correctRule1()){
            mAction.setBackgroundResource(blueLog);
        }else{
            mAction.setBackgroundResource(grayLog);
        }

    }

    /**
     * Masks every field and refreshes the button colour; unlike setNormalMode it leaves isPassword
     * and both texts unchanged.
     */
    public void setPasswordMode() {
        for (EditText digit : mDigits) {
            digit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        currentFocus = mDigits[0];
        mDigits[0].requestFocus();

        if(correctRule1()){
            mAction.setBackgroundResource(blueLog);
        }else{
            mAction.setBackgroundResource(grayLog);
        }

    }

    /**
     * Fills mDigits, invalidPin and mAction, which every other method dereferences, so it runs
     * from the constructor before anything else.
     */
    private void init(Context context) {
        if(Utils.isTablet() ) {
            blueLog = R.drawable.log_blue_tab;
            grayLog = R.drawable.log_gray_tab;
            layoutId = R.layout.edit_pin;
        }else{
            blueLog = R.drawable.log_blue;
            grayLog = R.drawable.log_gray;
            layoutId = R.layout.edit_pin_phone;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutId, this);
        mDigits = new EditText[COUNT_DIGS];
        mDigits[0] = (EditText) findViewById(R.id.digit_1);
        mDigits[1] = (EditText) findViewById(R.id.digit_2);
        mDigits[2] = (EditText) findViewById(R.id.digit_3);
        mDigits[3] = (EditText) findViewById(R.id.digit_4);
        mDigits[4] = (EditText) findViewById(R.id.digit_5);
        mDigits[5] = (EditText) findViewById(R.id.digit_6);
        mDigits[6] = (EditText) findViewById(R.id.digit_7);
        mDigits[7] = (EditText) findViewById(R.id.digit_8);
        for (int i = 0; i < COUNT_DIGS; i++) {
            mDigits[i].setOnEditorActionListener(new onAction(i));
            // The first field gets a null left neighbour, so Delete on it is never intercepted.
            mDigits[i].setOnKeyListener(new SecureKeyListener(i == 0 ? null : mDigits[i - 1]));
            // The first field uses itself as its left neighbour and the last uses itself as its
            // right, so the watcher never receives a null neighbour.
            mDigits[i].addTextChangedListener(
                    new SecureTextWatcher(i == 0 ? mDigits[i] : mDigits[i-1],
                            i == COUNT_DIGS - 1 ? mDigits[i] : mDigits[i+1], mDigits[i]));
            mDigits[i].setFilters(new LenInputFilter[]{new LenInputFilter(i)});
            mDigits[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Undoes any focus change made by tapping, so only the private
                    // requestFocus(EditText) moves the cursor between fields.
                    if (!currentFocus.equals(v)) {
                        currentFocus.requestFocus();
                    }
                }
            });
        }
        mDigits[0].setTextIsSelectable(false);
        invalidPin = (TextView)findViewById(R.id.invalid_pin);
        invalidPin.setText(getContext().getString(R.string.invalid_pin));
        mAction = (Button)findViewById(R.id.action_btn);
        // Set before the delayed request so the focus listener already has a non-null target if a
        // field gains focus earlier.
        currentFocus = mDigits[0];
        setFocusOnFistDigit();
    }

    @Override
    public void clearFocus() {
        for (EditText elem : mDigits) {
            elem.clearFocus();
        }
    }

    /**
     * currentFocus is updated first because requestFocus fires the focus listener at once; in the
     * reverse order the listener would see the old field and send focus back to it.
     */
    private void requestFocus(EditText view) {
        currentFocus = view;
        view.requestFocus();
    }

    public void setFocusOnFistDigit(){
        // The focus request and the soft keyboard call run 200 ms later as a Runnable posted to
        // the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDigits == null) {
                    return;
                }
                requestFocus(mDigits[0]);
                InputMethodManager imm =
                        (InputMethodManager) App.self.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mDigits[0], 0);
            }
        },200);
    }

    /**
     * Moves focus after each edit and refreshes the button and hint, using the neighbours passed
     * in from init.
     */
    private class SecureTextWatcher implements TextWatcher {

        private EditText mLeft;
        private EditText mRight;
        private EditText mSelf;

        public SecureTextWatcher(EditText left, EditText right, EditText self) {
            mLeft = left;
            mSelf = self;
            mRight = right;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A lone minus, dot or comma is cleared; setText("") re-enters this method with empty
            // text, which moves focus left and refreshes the button and hint.
            if (editable.toString().equals("-") ||
                editable.toString().equals(".") ||
                editable.toString().equals(",")
            ) {
                mSelf.setText("");
                return;
            }
            if (TextUtils.isEmpty(editable)) {
                if (mLeft!= null) {
                    requestFocus(mLeft);
                }
            } else {
                if (mRight != null) {

                    // Only the first field has itself as left neighbour; focus goes right and
                    // straight back, so its first character keeps the cursor there and the next
                    // keystroke reaches LenInputFilter, which spills it into field two.
                    if (mLeft.equals(mSelf)) {
                        PinEditView.this.requestFocus(mRight);
                        PinEditView.this.requestFocus(mSelf);
                    } else {
                        PinEditView.this.requestFocus(mRight);
                    }
                }
            }
            if(correctRule1()){
                mAction.setBackgroundResource(blueLog);
            }else{
                mAction.setBackgroundResource(grayLog);
            }

            if(isPassword) {
                // In this mode the hint appears only from five characters on, and then only if a
                // digit repeats more than three times or a four-step run exists.
                setVisisbleInvalidPin(correctRule1() && (!correctRule2() || !correctRule3()));
            } else {
                setVisisbleInvalidPin(false);
            }
        }
    }

    /**
     * Maps the keyboard's Done action to a click on the action button; returning false leaves the
     * event unconsumed.
     */
    private class onAction implements TextView.OnEditorActionListener{
        private int index;

        public onAction( int i){
            index = i;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mAction.performClick();
            }

            return false;
        }
    }

    private class SecureKeyListener implements View.OnKeyListener {

        private EditText mLeft;

        public SecureKeyListener(EditText left) {
            mLeft = left;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            String string = ((EditText)v).getText().toString();
            // Delete in an empty field jumps to the left neighbour and consumes the key; in a
            // filled field the key falls through and the watcher reacts to the emptied text.
            if (keyCode == KeyEvent.KEYCODE_DEL && mLeft != null && TextUtils.isEmpty(string)) {
                PinEditView.this.requestFocus(mLeft);
                return true;
            }
            return false;
        }
    }

    /**
     * Redirects input arriving in an already filled field to the next field instead of adding it
     * to the current one.
     */
    private class LenInputFilter implements InputFilter {

        private int index;

        LenInputFilter(int ind) {
            index = ind;
        }

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {

            // An empty field accepts the input; for fields after the first, focus is first set on
            // the left neighbour with its cursor at the end, and the watcher then moves it right
            // once the text lands.
            if (mDigits[index].getText().toString().equals("")) {
                if (index > 0) {
                    mDigits[index-1].setSelection(mDigits[index-1].getText().length());
                    requestFocus(mDigits[index - 1]);
                }
                return source;
            }
            // field already holds a digit: pass the input on to the next field
            if ( index < COUNT_DIGS-1) {
                // setText on the next field runs that field's own filter and watcher, so a filled
                // next field passes the input on again; on the last field nothing is forwarded and
                // the input is dropped.
                mDigits[index+1].setText(source);
                mDigits[index+1].setSelection(mDigits[index + 1].getText().length());
                requestFocus(mDigits[index + 1]);
            }
            // Returning an empty string replaces the inserted range with nothing, so this field
            // keeps its current character.
            return "";
        }
    }

}
