/*
 * Gates entry to the main screen behind a locally stored PIN. fillView picks one of three screen
 * states: entering an existing PIN, setting a new one, or a change mode where the account password
 * is checked through an "Auth" sync before the stored PIN is cleared. The activity listens to sync
 * events only between onResume and onPause. onSyncEvent acts only while change mode is on and the
 * event's group is "Auth" or null. When fingerprint use is enabled, onResume also shows an alert
 * and starts a fingerprint scan whose callbacks either open the main screen or fall back to the
 * PIN digits. Every successful path ends in showMainActivity.
 */
package ru.dallarex.nornikel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ru.dallarex.nornikel.custom.Alert;
import ru.dallarex.nornikel.custom.PinEditView;
import ru.dallarex.nornikel.custom.dialogs.SupportDialog;
import ru.dallarex.nornikel.db.models.LogModel;
import ru.dallarex.nornikel.sync.ISyncListener;
import ru.dallarex.nornikel.sync.SyncEvent;
import ru.dallarex.nornikel.utils.Alerts;
import ru.dallarex.nornikel.utils.Crypto;
import ru.dallarex.nornikel.utils.Utils;
import ru.cdc.optimum.Synchronization;
import ru.cdc.optimum.auth.Credentials;

public class PinActivity extends AppCompatActivity implements ISyncListener {
    private static final String TAG = PinActivity.class.getSimpleName();

    private PinEditView                 pinView;
    private TextView                    passInput;
    private TextView                    invalidInputWarning;
    private View                        pinField;
    private View                        passField;
    private Button                      action;
    private TextView                    changePinLink;
    private TextView                    cancelChangePinLink;
    private ProgressDialog              progress;
    /**
     * Makes fillView show the password-check layout instead of a PIN layout. The change link sets
     * it, and the cancel link or a successful Auth sync clears it.
     */
    private boolean                     inChangeMode                    = false;
    /**
     * The fingerprint callbacks act only while this is non-null. deactivateTouchIDAuth sets it
     * back to null after closing the alert.
     */
    private Alert                       touchAlert;
    /**
     * Cancels the running fingerprint scan. A new instance is created for every scan started in
     * activateTouchIDAuth.
     */
    private CancellationSignal          touchCancellation;

    @Override
    protected void onPause() {
        // Sync results that arrive while the activity is paused are not delivered here. onResume
        // makes up for this by rechecking whether the loading dialog is still needed.
        App.getSyncManager().removeListener(this);
        if (touchAlert != null) {
            touchAlert.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getSyncManager().addListener(this);
        // An Auth sync that ended while the activity was paused would leave the progress dialog on
        // screen. So the dialog is dismissed unless an Auth sync is still running.
        dismissLoadingDialogIfNotNeeded();
        // The fingerprint prompt is started again on every resume, because onPause closes the
        // alert.
        activateTouchIDAuth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get a landscape layout and phones a portrait one. Both layouts must provide
        // every view id looked up below.
        if(Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            setContentView(R.layout.activity_pin_tablet_1);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_pin_phone);
        }

        pinField                    = findViewById(R.id.pin_field);
        passField                   = findViewById(R.id.pass_field);
        passInput                   = (TextView) findViewById(R.id.password);
        invalidInputWarning         = (TextView) findViewById(R.id.invalid_pin);

        // Any edit to the password hides the invalid-password warning. It also switches the action
        // button between the two backgrounds held by the PIN view: the active one when text is
        // present, the inactive one when the field is empty.
        passInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                invalidInputWarning.setVisibility(View.INVISIBLE);
                if (StringUtils.isNotEmpty(passInput.getText())) {
                    action.setBackgroundResource(pinView.blueLog);
                } else {
                    action.setBackgroundResource(pinView.grayLog);
                }

            }
        });

        pinView                     = (PinEditView) findViewById(R.id.pin_auth_section);
        action                      = (Button)      findViewById(R.id.action_btn);
        changePinLink               = (TextView)    findViewById(R.id.change_pin_link);
        changePinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inChangeMode = true;
                fillView();
            }
        });
        cancelChangePinLink         = (TextView)    findViewById(R.id.cancel_change_pin_link);
        cancelChangePinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inChangeMode = false;
                fillView();
            }
        });

        // Must run after pinView, action and both links are bound, because every fill method
        // changes their visibility or listeners.
        fillView();

        TextView supportText = (TextView)findViewById(R.id.support_text);
        String htmlString = "<u>" + getResources().getString(R.string.support) + "</u>";
        supportText.setText(Html.fromHtml(htmlString));
        supportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupportDialog.showDialog();
            }
        });

        TextView appVersionNameView = (TextView)findViewById(R.id.app_version_name);
        appVersionNameView.setText(Utils.getAppVersionName());
    }

    // Инициализация состояния компонентов окна.
    private void fillView() {
        // An empty stored string counts as no PIN, and that is also what getPin returns when
        // nothing was ever saved.
        boolean isPinExist = !Utils.isEmpty(App.getPrefs().getPin());

        if (inChangeMode) {
            fillViewInChangeMode();
        } else {
            if (isPinExist) {
                fillViewExist();
            } else {
                fillViewNoExist();
            }
        }
    }

    /**
     * Hides the PIN digits and shows the password field instead. The button runs checkPassword,
     * and the result arrives later through onSyncEvent rather than from this click.
     */
    private void fillViewInChangeMode() {
        findViewById(R.id.pin_input)             .setVisibility(View.VISIBLE);
        findViewById(R.id.pin_input_label)       .setVisibility(View.GONE);
        findViewById(R.id.pin_set)               .setVisibility(View.INVISIBLE);
        findViewById(R.id.pin_view_password_label).setVisibility(View.VISIBLE);

        changePinLink       .setVisibility(View.GONE);
        cancelChangePinLink .setVisibility(View.VISIBLE);
        pinField            .setVisibility(View.GONE);
        passField           .setVisibility(View.VISIBLE);

        invalidInputWarning.setVisibility(View.INVISIBLE);
        invalidInputWarning.setText(R.string.invalid_pass);

        action.setText(R.string.drop_pin_btn);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(pinView.getApplicationWindowToken(), 0);

                checkPassword();
            }
        });
    }

    /**
     * Returns at once on an empty password. Otherwise it shows the non-cancelable progress dialog
     * and installs the stored login plus the encrypted password as sync credentials. It then
     * queues an "Auth" sync. The dialog stays up until onSyncEvent or
     * dismissLoadingDialogIfNotNeeded closes it.
     */
    private void checkPassword() {
        String pswdStr = passInput.getText().toString();
        if (StringUtils.isEmpty(pswdStr)) {
            return;
        }
        showLoadingDialog();

        final String encryptedPswd  = Crypto.encrypt(pswdStr);              // Шифруем полученный пароль
        final Credentials credential = new Credentials(App.getPrefs().getLogin(), encryptedPswd);
        Synchronization.setCredentials(credential);                            // Устанавливаем полученные данные авторизации
        App.getSyncManager().addSync("Auth");                               // Добавляем задачу на синхронизацию (авторизацию)
    }

    // Настройка компонентов Activity, если пин-код уже существует.
    private void fillViewExist() {
        findViewById(R.id.pin_input)             .setVisibility(View.VISIBLE);
        findViewById(R.id.pin_input_label)       .setVisibility(View.VISIBLE);
        findViewById(R.id.pin_set)               .setVisibility(View.INVISIBLE);
        findViewById(R.id.pin_view_password_label).setVisibility(View.GONE);

        // Existing-PIN entry puts the PIN view in password mode, while the new-PIN state uses
        // normal mode.
        pinView.setPasswordMode();

        changePinLink       .setVisibility(View.VISIBLE);
        cancelChangePinLink .setVisibility(View.GONE);
        pinField            .setVisibility(View.VISIBLE);
        passField           .setVisibility(View.GONE);

        invalidInputWarning.setVisibility(View.INVISIBLE);
        invalidInputWarning.setText(R.string.invalid_pin);

        action.setText(R.string.enter);
        // A valid code logs success and opens the main screen. A wrong code shows the invalid-PIN
        // hint and logs a failure at ERROR level, leaving the user on this screen to try again.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(pinView.getApplicationWindowToken(), 0);
                //check PIN & flip if correct
                if (Crypto.isValidPin(pinView.getCode())) {
                    pinView.setVisisbleInvalidPin(false);
                    Utils.writeLog("pin.success", LogModel.LogType.WARN, "");
                    showMainActivity();
                } else {
                    pinView.setVisisbleInvalidPin(true);
                    Utils.writeLog("pin.fail", LogModel.LogType.ERROR, "");
                }

            }
        });
    }

    // Настройка компонентов Activity, если пин-код ещё не существует.
    private void fillViewNoExist() {
        findViewById(R.id.pin_input)             .setVisibility(View.INVISIBLE);
        findViewById(R.id.pin_input_label)       .setVisibility(View.INVISIBLE);
        findViewById(R.id.pin_set)               .setVisibility(View.VISIBLE);
        findViewById(R.id.pin_view_password_label).setVisibility(View.GONE);

        pinView.setNormalMode();

        changePinLink       .setVisibility(View.GONE);
        cancelChangePinLink .setVisibility(View.GONE);
        pinField            .setVisibility(View.VISIBLE);
        passField           .setVisibility(View.GONE);

        invalidInputWarning.setVisibility(View.INVISIBLE);
        invalidInputWarning.setText(R.string.invalid_pin);

        action.setText(R.string.set_pin_btn);
        // Opens the main screen only when the PIN view reports a correct code and Crypto.savePin
        // returns true. If either check fails, the click has no further effect.
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(pinView.getApplicationWindowToken(), 0);
                //check valid
                if (pinView.isCorrect() && Crypto.savePin(pinView.getCode())) {
                    showMainActivity();

                    // Предложение активировать Скан по отпечатку
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs one second after the main screen is started, and asks about
                            // fingerprint use only when Utils.hasFingerprints() is true.
                            if (Utils.hasFingerprints()) Alerts.showTouchIDQuestionAlert();
                        }
                    }, 1000);
                }
            }
        });
    }

    // Переключение Activity на основное окно приложения.
    private void showMainActivity() {
        // Records the entry time, then starts MainActivity with REORDER_TO_FRONT. That flag brings
        // an existing instance forward instead of stacking a new one, and firstTime is passed as
        // false.
        Intent toMainActivity = new Intent(PinActivity.this, MainActivity.class);
        App.getPrefs().setLastInputPinDate(new Date());
        toMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        toMainActivity.setClassName(this, "ru.dallarex.nornikel.MainActivity");
        toMainActivity.putExtra("firstTime", false);
        startActivity(toMainActivity);
        finish(); //activity is no longer visible
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so this
        // screen is still on top when the app returns.
        moveTaskToBack(true);
    }

    @Override
    public void onSyncEvent(SyncEvent event) {
        // Other syncs reach this listener too, but only password checks started from change mode
        // matter here.
        if (!inChangeMode) {
            return;
        }

        String finishedGroup = event.syncGroup;
        // A null group continues as if it were the Auth result, and any other group name returns
        // here.
        if (finishedGroup != null && !finishedGroup.equals("Auth")) {
            return;
        }

        dismissLoadingDialog();
        // On success the stored PIN becomes an empty string and change mode is turned off.
        // fillView therefore shows the set-new-PIN state. On failure the invalid-password warning
        // appears and change mode stays on.
        if (event.successful) {
            inChangeMode = false;
            App.getPrefs().setPin("");
            pinView.clearInput();
            fillView();
        } else {
            invalidInputWarning.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused. It cannot be cancelled, so the user waits for the
        // Auth result.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
        }
        progress.setMessage(getString(R.string.password_checking_message));
        progress.show();
    }

    private void dismissLoadingDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * The dialog is kept only while the sync manager is running the "Auth" group. For example, a
     * manager that has not started, or one running any other group, leads to dismissal.
     */
    private void dismissLoadingDialogIfNotNeeded() {
        if (!App.getSyncManager().isStarted()) {
            dismissLoadingDialog();
        } else if (!"Auth".equals(App.getSyncManager().getCurrentSyncGroup())) {
            dismissLoadingDialog();
        }
    }

    private void activateTouchIDAuth() {
        // Fingerprint login is opt-in through preferences and is off by default.
        if (App.getPrefs().getUseFingerprint() == false) return;

        touchAlert = Alerts.showTouchIDAuthAlert();
        // If the alert cannot be shown, no scan is started and the PIN digits stay the only way
        // in.
        if (touchAlert == null) {
            Log.d(TAG, "Failed to show TouchId Auth alert");
            return;
        }
        // However the alert is dismissed, the dismissal cancels the scan and returns focus to the
        // PIN digits through deactivateTouchIDAuth.
        touchAlert.getDialog().setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deactivateTouchIDAuth();
            }
        } );

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        touchCancellation = new CancellationSignal();
        // Passes no crypto object, flags 0 and no handler. Results are delivered to a new
        // FingerprintAuth callback.
        fingerprintManager.authenticate(null, 0, touchCancellation, new FingerprintAuth(), null);
    }

    /**
     * Cancels and forgets the scan signal, closes and forgets the alert, then focuses the first
     * PIN digit. The null checks let repeated calls, such as from both the dismiss listener and
     * elsewhere, run without error.
     */
    private void deactivateTouchIDAuth() {
        if (touchCancellation != null) {
            touchCancellation.cancel();
            touchCancellation = null;   // Как сказано в документации - объекты
        }                               // CancellationSignal не могут использоваться
        if (touchAlert != null) touchAlert.close();
        touchAlert = null;              // повторно
        pinView.setFocusOnFistDigit();  //focus on first pin digit
    }


    /**
     * Maps scan results onto the alert. An error closes it and refocuses the PIN digits, and a
     * match logs success and opens the main screen. A non-match retitles it so the user can retry.
     * Each branch acts only while touchAlert is set.
     */
    private class FingerprintAuth extends FingerprintManagerCompat.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);

            if (touchAlert != null) {
                touchAlert.close();
                pinView.setFocusOnFistDigit();  //focus on first pin digit
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);

            if (touchAlert != null) {
                // A fingerprint match is logged under the same key as a correct PIN.
                Utils.writeLog("pin.success", LogModel.LogType.WARN, "");
                touchAlert.close();

                showMainActivity();
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();

            if (touchAlert != null) {
                // A non-matching finger is logged at WARN level, unlike a wrong PIN, which is
                // logged at ERROR level.
                Utils.writeLog("pin.fail", LogModel.LogType.WARN, "");
                touchAlert.setTitle(getString(R.string.alert_touch_id_auth_retry));
            }
        }
    }
}
