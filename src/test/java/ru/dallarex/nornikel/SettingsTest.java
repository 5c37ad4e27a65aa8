/*
 * Tests the settings screen opened from MainActivity's drawer. The main test walks five rows of
 * one table. For each row it opens the detail page, checks the radio button now chosen, taps a new
 * one, goes back and reads the overview label. It then checks the stored values, opens the support
 * page, toggles its text and reads the address from the mail intent. A second test checks that
 * exit returns to login and resets the stored user.
 */
package ru.dallarex.nornikel;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.dallarex.nornikel.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: detail pages store the choice and the overview shows it; support; exit to login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port")
public class SettingsTest {

    /**
     * Package-private and static, so other tests in this package can call it.
     */
    static MainActivity settings() {
        MainActivity activity = TestSupport.main();
        activity.findViewById(R.id.menu_settings).performClick();
        TestSupport.idle(1);
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailPagesStoreTheChoiceAndTheOverviewShowsIt() throws Exception {
        MainActivity activity = settings();
        // Saved first so the storage row's current button is radio_storage_14, as the loop
        // expects.
        App.getDataManager().saveStoragePeriod("14");
        // строка обзора, текущая кнопка, новая кнопка, подпись после выбора
        int[][] rows = {
                {R.id.settings_group, R.id.radio_group_none, R.id.radio_group_task, R.id.settings_group_value},
                {R.id.settings_storage_life, R.id.radio_storage_14, R.id.radio_storage_30, R.id.settings_storage_life_value},
                {R.id.settings_attachment, R.id.radio_attachments_none, R.id.radio_attachments_1024, R.id.settings_attachment_value},
                {R.id.settings_frequency_sync, R.id.radio_frequency_none, R.id.radio_frequency_60, R.id.settings_frequency_sync_value},
                {R.id.settings_theme, R.id.radio_theme_blue, R.id.radio_theme_white, R.id.settings_theme_value}};
        // shown[i] is the label expected after rows[i]; it also serves as the assert message.
        String[] shown = {"По типу задания", "30 дней", "До 1 МБ", "Каждый час", "Светлая"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i][0]).performClick();
            TestSupport.idle(1);
            assertTrue(shown[i], ((RadioButton) activity.findViewById(rows[i][1])).isChecked());
            activity.findViewById(rows[i][2]).performClick();
            // The label is read only after going back, so the overview must refresh when the user
            // returns.
            activity.onBackPressed();
            TestSupport.idle(1);
            assertEquals(shown[i], text(activity, rows[i][3]));
        }
        // The stored codes behind the labels: group 1, period "30" as text, attachments 2,
        // frequency 3, theme 0.
        assertEquals(1, App.getPrefs().getSettingsGroup());
        assertEquals("30", App.getDataManager().getStorePeriod());
        assertEquals(2, App.getPrefs().getSettingsAttachments());
        assertEquals(3, App.getPrefs().getSettingsFrequency());
        assertEquals(0, App.getPrefs().getSettingsTheme());
        TestSupport.png(activity, "settings-phone");

        // Страница поддержки: версия, текст раскрывается по нажатию
        activity.findViewById(R.id.settings_support).performClick();
        TestSupport.idle(1);
        assertEquals(Utils.getAppVersionName(), text(activity, R.id.support_version));
        int before = activity.findViewById(R.id.support_text).getVisibility();
        activity.findViewById(R.id.support_show_text).performClick();
        // Compares visibility before and after the tap, so the check holds whichever state the
        // text starts in.
        assertTrue(before != activity.findViewById(R.id.support_text).getVisibility());
        activity.findViewById(R.id.support_submit).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // The started intent wraps the send intent in EXTRA_INTENT; the address is the first entry
        // of EXTRA_EMAIL.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.support_mail_value), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void exitReturnsToLoginWithPrefsCleared() {
        MainActivity activity = settings();
        activity.findViewById(R.id.settings_exit).performClick();
        TestSupport.idle(1);
        TestSupport.next(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
        // Exit resets the user id to 0 and sets need-first-sync, so the next login runs the first
        // sync.
        assertEquals(0, App.getPrefs().getUserId());
        assertTrue(App.getPrefs().isNeedFirstSync());
        assertTrue(Utils.isEmpty(App.getPrefs().getLoginMD5()));
    }
}
