/*
 * Shows a login screen, unless prefs already report the user as authorized, in which case it
 * forwards straight to MainActivity. On first show it slides the logo section up by a
 * device-dependent distance, then fades in the credential form. Pressing the button resets the
 * database and App, stores the encrypted credentials and an MD5 of the login in prefs, and asks
 * the sync manager to authenticate. Any sync event this activity receives while registered sends
 * it on to PinActivity. One lazily created ProgressDialog is shared by the loading message and the
 * first-sync wait message.
 */
package ru.dallarex.nornikel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.dallarex.nornikel.custom.dialogs.SupportDialog;
import ru.dallarex.nornikel.sync.ISyncListener;
import ru.dallarex.nornikel.sync.SyncEvent;
import ru.dallarex.nornikel.utils.Crypto;
import ru.dallarex.nornikel.utils.Utils;

public class LoginActivity extends AppCompatActivity implements ISyncListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private View versionSection, logoSection, authSection;
    private TextView supportText;
    private EditText login, password;
    private Button loginBtn;
    int upPx = 0;
    int downPx = 0;
    private int blueLog;
    private int grayLog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves every view unbound; showMainActivity touches only
        // the dialog field, which is still null here, and the sync manager.
        if (App.getPrefs().isAuthorized()) {
            showMainActivity();
            return;
        }

        // Tablets lock to landscape and lift the logo 153 dp; phones lock to portrait and lift it
        // 170 dp. Both branches pick the same two button colors.
        if (Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.activity_login_tablet_1);
            upPx = 153;
            downPx = 0;
            blueLog = R.color.color_purple_main;
            grayLog = R.color.gray;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_login_phone_1);
            upPx = 170;
            downPx = 30;
            blueLog = R.color.color_purple_main;
            grayLog = R.color.gray;
        }

        initViews();

        int amountToMoveUp = -Utils.dpToPx(upPx);
        int amountToMoveDown = Utils.dpToPx(downPx);

        // Example on a phone: getAnimation(-dpToPx(170), false) runs a 1000 ms slide, and its end
        // listener calls animatedEndLogo with the same offset so the logo stays where the slide
        // left it.
        logoSection.startAnimation(getAnimation(amountToMoveUp, false));
    }

    /**
     * initViews must run before the animation in onCreate, because it is what assigns logoSection
     * and authSection.
     */
    void initViews() {

        versionSection = findViewById(R.id.login_section_version);
        TextView appVersionNameView = (TextView) findViewById(R.id.app_version_name);
        appVersionNameView.setText(Utils.getAppVersionName());

        supportText = (TextView) findViewById(R.id.support_text);
        // Wrapping the string in <u> makes Html.fromHtml render the support label underlined.
        String htmlString = "<u>" + getResources().getString(R.string.support) + "</u>";
        supportText.setText(Html.fromHtml(htmlString));
        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportDialog.showDialog();
            }
        });

        login = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);

        // Both fields get the same watcher action, so the button color tracks edits to either one.
        login.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setColorActionBtn();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setColorActionBtn();
            }
        });

        logoSection = findViewById(R.id.login_logo_section);
        authSection = findViewById(R.id.login_auth_section);

        loginBtn = (Button) findViewById(R.id.login_btn);
        // Any exception from login() is logged here and does not reach the framework.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    login();
                } catch (Exception ex) {
                    Log.e(TAG, "", ex);
                }
            }
        });

        // Until prefs allow exiting, a non-cancelable wait dialog covers the screen. It is
        // dismissed in onPause or when a sync event arrives.
        if (!App.getPrefs().isCanExit()) {
            showWaitFirstSyncDialog();
        }
    }

    // blueLog and grayLog hold color resource ids
    private void setColorActionBtn() {
        // The button turns gray if either field is empty and blue only when both have text.
        if (Utils.isEmpty(login.getText().toString()) || Utils.isEmpty(password.getText().toString())) {
            loginBtn.setBackgroundResource(grayLog);
        } else {
            loginBtn.setBackgroundResource(blueLog);
        }
        // The error text and underline colors reset only when both fields are empty. For example,
        // clearing just the password keeps an invalid-auth message visible.
        if (Utils.isEmpty(login.getText().toString()) && Utils.isEmpty(password.getText().toString())) {
            findViewById(R.id.invalid_auth).setVisibility(View.GONE);
            findViewById(R.id.underline_login).setBackgroundResource(R.color.black_main_12);
            findViewById(R.id.underline_password).setBackgroundResource(R.color.black_main_12);
        }
    }


    /**
     * isStripe chooses the end handler: false leads to animatedEndLogo, true to animatedEndStripe.
     */
    Animation getAnimation(final int amountToMove, final boolean isStripe) {
        final TranslateAnimation animationLogo = new TranslateAnimation(0, 0, 0, amountToMove);
        animationLogo.setDuration(1000);

        animationLogo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isStripe)
                    animatedEndLogo(amountToMove);
                else
                    animatedEndStripe(amountToMove);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animationLogo;
    }

    void animatedEndLogo(int amountToMove) {
        // A TranslateAnimation moves only the drawing, not the layout. The animation is cleared
        // and the same offset is added to topMargin, otherwise the logo would snap back to its old
        // place. The cast assumes the parent is a RelativeLayout.
        logoSection.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoSection.getLayoutParams();
        params.topMargin += amountToMove;
        logoSection.setLayoutParams(params);
        authSection.setVisibility(View.VISIBLE);
        AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
        animation1.setDuration(1000);
        authSection.startAnimation(animation1);
    }

    void animatedEndStripe(int amountToMove) {
        // The version section is only ever revealed on phones.
        if (!Utils.isTablet()) {
            versionSection.setVisibility(View.VISIBLE);
            AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
            animation1.setDuration(1000);
            versionSection.startAnimation(animation1);
        }
    }


    private void login() {
        Log.d(TAG, "Login");

        // The listener is removed from the manager returned before App.init and added to the one
        // returned after it, so the registration follows whatever App.init sets up. The reset runs
        // on every press, even when a field is empty.
        App.getSyncManager().removeListener(this);
        App.getDataManager().clearDB(this);
        App.init();
        App.getSyncManager().addListener(this);

        String loginStr = login.getText().toString();
        String pswdStr = password.getText().toString();
        // With either field empty, nothing happens after the reset: no dialog is shown and no auth
        // call is made.
        if (!Utils.isEmpty(loginStr) && !Utils.isEmpty(pswdStr)) {
            showLoadingDialog();
            // The soft keyboard is hidden so it does not cover the loading dialog.
            InputMethodManager in = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(password.getApplicationWindowToken(), 0);

            // Credentials are written first, then authentication is requested; the outcome arrives
            // through onSyncEvent.
            updateLoginPrefs(loginStr, pswdStr);
            App.getSyncManager().auth();
        }
    }

    private void updateLoginPrefs(String loginStr, String pswdStr) {
        String encryptedLogin = Crypto.encrypt(loginStr);
        String encryptedPswd = Crypto.encrypt(pswdStr);
        // If hashing throws, the exception is printed and the empty default is stored as the login
        // hash.
        String loginMd5 = "";
        try {
            loginMd5 = Utils.md5(loginStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        App.getPrefs().setLogin(encryptedLogin);
        App.getPrefs().setPswd(encryptedPswd);
        App.getPrefs().setLoginMD5(loginMd5);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with onPause, so the activity receives sync events only while it
        // is in the foreground.
        App.getSyncManager().addListener(this);
    }

    @Override
    protected void onPause() {
        App.getSyncManager().removeListener(this);
        // Setting canExit here means a later onCreate will not show the first-sync wait dialog.
        App.getPrefs().setCanExit(true);

        dismissLoadingDialog();
        super.onPause();
    }

    @Override
    public void onSyncEvent(SyncEvent event) {
        Log.d("Login syncGroup = ", event.syncGroup == null ? "null" : event.syncGroup);

        // Every event leads to PinActivity, whatever its syncGroup. The lines after this call
        // still run, because startActivity and finish do not end this method.
        showPinActivity();
        App.getSyncManager().updateUserPrefs();
        // If the first-sync wait was still pending, the database and App are reset again and
        // exiting is then allowed.
        if (!App.getPrefs().isCanExit()) {
            App.getDataManager().clearDB(this);
            App.init();
            dismissLoadingDialog();
            App.getPrefs().setCanExit(true);
        }
    }

    /**
     * The field is null until the first show call creates the dialog, so it can be null when
     * dismissLoadingDialog runs.
     */
    ProgressDialog progress;

    public void showLoadingDialog() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
        }

        // Only the message differs between this method and showWaitFirstSyncDialog, so whichever
        // runs last sets the text on the shared dialog.
        progress.setMessage(getString(R.string.loading_message));
        progress.show();
    }

    public void showWaitFirstSyncDialog() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
        }

        progress.setMessage(getString(R.string.loading_wait_exit));
        progress.show();
    }

    public void dismissLoadingDialog() {
        // This does nothing if the dialog was never created or is already hidden.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    private void showPinActivity() {
        dismissLoadingDialog();
        // The listener is removed before finish() so this closing activity no longer receives sync
        // callbacks.
        App.getSyncManager().removeListener(this);
        Intent toPinActivity = new Intent(this, PinActivity.class);
        startActivity(toPinActivity);
        finish();
    }

    private void showMainActivity() {
        dismissLoadingDialog();
        App.getSyncManager().removeListener(this);
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing the login screen.
        moveTaskToBack(true);
    }
}
