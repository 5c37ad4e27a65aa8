/*
 * Tests the launcher's login screen, the login form, setting, entering and changing the PIN, and
 * the support dialog. Activities are started through open, which records each controller so
 * closeAll can pause it after the test. PIN screens are driven by typePin, which fills the digit
 * fields one character each and taps the action button. Results are read from the PIN warning text
 * and from the next activity the screen started. TestSupport.signIn is called where a test needs a
 * user already logged in.
 */
package ru.dallarex.nornikel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dallarex.nornikel.utils.Crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dallarex.nornikel.TestSupport.idle;
import static ru.dallarex.nornikel.TestSupport.png;
import static ru.dallarex.nornikel.TestSupport.signIn;

/** The start, login, PIN and the support dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port")
public class StartLoginPinTest {
    /**
     * Eight fields: typePin indexes them by position in the code, so a code longer than eight
     * digits throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] DIGITS = {R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4,
            R.id.digit_5, R.id.digit_6, R.id.digit_7, R.id.digit_8};

    /**
     * An instance field; JUnit creates a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts the activity; closeAll pauses it, so no listener of it outlives the test. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> controller : opened)
            controller.pause();
    }

    private static void assertStarted(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns; if nothing was started it returns
        // null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** Clears the PIN fields and types the code one digit a field, then taps the action button. */
    private static void typePin(Activity pin, String code) {
        // All eight fields are cleared even for a shorter code, so no digits from an earlier
        // attempt remain.
        for (int i = DIGITS.length - 1; i >= 0; i--)
            ((EditText) pin.findViewById(DIGITS[i])).setText("");
        for (int i = 0; i < code.length(); i++)
            ((EditText) pin.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
        pin.findViewById(R.id.action_btn).performClick();
        idle(2);
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The PIN warning of PinEditView, if shown, else null. */
    private static String pinWarning(Activity activity) {
        // Searched under pin_auth_section, so only that section's warning view is read.
        TextView warning = (TextView) activity.findViewById(R.id.pin_auth_section).findViewById(R.id.invalid_pin);
        return warning.getVisibility() == View.VISIBLE ? warning.getText().toString() : null;
    }

    /** A tap on the support link shows SupportDialog over the screen. */
    private static void supportOpens(AppCompatActivity activity, String name) throws Exception {
        activity.findViewById(R.id.support_text).performClick();
        idle(1);
        // Found by the tag "SupportDialog" and dismissed afterwards, so a later call starts with
        // no dialog shown.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SupportDialog");
        assertNotNull(name, dialog);
        assertTrue(name, dialog.getDialog().isShowing());
        dialog.dismiss();
        idle(1);
    }

    @Test
    public void startOpensLoginFromBundledDataAndSkipsItWhenAuthorized() throws Exception {
        // Tasks for user 1001 exist before anyone logs in.
        assertFalse(App.getDataManager().getTasks(1001).isEmpty());
        Intent launch = App.self.getPackageManager().getLaunchIntentForPackage(App.self.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, launch);
        idle(3);
        assertTrue(shown(login, R.id.login_auth_section));
        // Without a signed-in user, login stays open and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        png(login, "t1-login");

        signIn();
        // After signIn, the same launch intent finishes login at once and starts MainActivity.
        LoginActivity again = open(LoginActivity.class, launch);
        assertTrue(again.isFinishing());
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void loginRunsAuthOnlyWithBothFields() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        Button button = (Button) login.findViewById(R.id.login_btn);
        ((EditText) login.findViewById(R.id.login)).setText("demo");
        // Gray while the password is empty; the tap still happens, to show that it starts nothing
        // and does not authorize.
        assertEquals(color(R.color.gray), background(button));
        button.performClick();
        idle(4);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(App.getPrefs().isAuthorized());

        ((EditText) login.findViewById(R.id.password)).setText("demo");
        assertEquals(color(R.color.color_purple_main), background(button));
        png(login, "t1-login-filled");
        button.performClick();
        idle(4);
        assertStarted(login, PinActivity.class);
        assertEquals(1001, App.getPrefs().getUserId());
        // The stored hash and token are compared with fixed values for the login and password
        // typed above; changing how either is derived changes these strings.
        assertEquals("fe01ce2a7fbac8fafaed7c982a04e229", App.getPrefs().getLoginMD5());
        assertEquals("ZGVtbzpkZW1v", App.getPrefs().getToken());
        assertFalse(App.getPrefs().getLogin().isEmpty());
    }

    @Test
    public void setPinFollowsTheRules() throws Exception {
        App.getSyncManager().updateUserPrefs();
        PinActivity pin = open(PinActivity.class, null);
        // Without signIn, PinActivity opens in its set-PIN mode.
        assertTrue(shown(pin, R.id.pin_set));
        String[] rejected = {"2468", "11131", "59012", "80987"}; // length, repeats, run up, run down
        for (String code : rejected) {
            typePin(pin, code);
            assertEquals(code, pin.getString(R.string.not_meet_pin), pinWarning(pin));
            assertNull(code, shadowOf(pin).getNextStartedActivity());
        }
        png(pin, "t1-pin-rejected");
        // with the key unusable no PIN is set, and none then passes
        Provider bc = Security.getProvider("BC");
        // insertProviderAt counts from 1, hence the + 1, so BC goes back to its old place.
        int position = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        // Restored in finally, so later tests get the provider back even if an assert fails.
        Security.removeProvider("BC");
        try {
            typePin(pin, "24680");
            assertNull(shadowOf(pin).getNextStartedActivity());
            // No PIN was stored while the key was unusable, so no code passes the check.
            assertFalse(Crypto.isValidPin("97531"));
        } finally {
            Security.insertProviderAt(bc, position);
        }
        typePin(pin, "43279"); // three digits falling by one are allowed
        assertNull(pinWarning(pin));
        assertTrue(Crypto.isValidPin("43279"));
        // Setting a valid PIN goes straight on to MainActivity.
        assertStarted(pin, MainActivity.class);
    }

    @Test
    public void enterPinOpensMainOrWarns() throws Exception {
        signIn();
        PinActivity pin = open(PinActivity.class, null);
        assertTrue(shown(pin, R.id.pin_input));
        typePin(pin, "7531");
        // A wrong PIN shows invalid_pin, a different message from the not_meet_pin shown when
        // setting one.
        assertEquals(pin.getString(R.string.invalid_pin), pinWarning(pin));
        assertNull(shadowOf(pin).getNextStartedActivity());
        png(pin, "t1-pin-wrong");
        typePin(pin, TestSupport.PIN);
        Intent main = shadowOf(pin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(main.getBooleanExtra("firstTime", true));
    }

    @Test
    public void changePinThroughPassword() throws Exception {
        signIn();
        PinActivity pin = open(PinActivity.class, null);
        // The change link swaps the PIN fields for a password field.
        pin.findViewById(R.id.change_pin_link).performClick();
        assertTrue(shown(pin, R.id.pass_field));
        assertFalse(shown(pin, R.id.pin_field));
        ((TextView) pin.findViewById(R.id.password)).setText("demo");
        pin.findViewById(R.id.action_btn).performClick();
        idle(4);
        // The correct password clears the stored PIN to an empty string and returns the screen to
        // set mode.
        assertEquals("", App.getPrefs().getPin());
        assertTrue(shown(pin, R.id.pin_set));
        assertTrue(shown(pin, R.id.pin_field));
        assertEquals(pin.getString(R.string.set_pin_btn), ((Button) pin.findViewById(R.id.action_btn)).getText());
        png(pin, "t1-pin-changed");
    }

    @Test
    public void supportDialogFromLoginAndPin() throws Exception {
        supportOpens(open(LoginActivity.class, null), "login");
        signIn();
        // Signed in before opening, so the support link is tested on the PIN screen a logged-in
        // user sees.
        supportOpens(open(PinActivity.class, null), "pin");
    }
}
