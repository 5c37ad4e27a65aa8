/*
 * Radio options of the settings detail pages, each an IDetail. getId names its RadioButton,
 * isSelected compares the stored setting with the option's fixed value, and run stores that value.
 * Each group of options shares an abstract base holding the value. The storage period is read and
 * written through the data manager; every other group uses App.getPrefs(). Grouping, storage
 * period, attachments and theme map any stored value onto one of their options. Frequency compares
 * exactly, so an unknown stored value selects none of its options.
 */
package ru.dallarex.nornikel.utils;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;

/**
 * Radio buttons of the settings detail pages. Each one knows its RadioButton id in the detail
 * layout, whether it is the stored choice, and stores itself in run(). The values are the ones
 * SettingsFragment reads back.
 */
public class SettingDetailRadioButon {

    /**
     * One option: its RadioButton id, whether it matches the stored setting, and the step that
     * stores it.
     */
    public interface IDetail {
        int getId();

        boolean isSelected();

        void run();
    }

    /*------------------------------------------
     ************ Группировка: 0 - нет, 1 - по типу задачи
     -------------------------------------------*/
    private static abstract class Group implements IDetail {
        private final int value;

        Group(int value) {
            this.value = value;
        }

        @Override
        public boolean isSelected() {
            int stored = App.getPrefs().getSettingsGroup();
            // Any non-zero stored value counts as "by task type", so GroupTask is selected for 1
            // or 2 and GroupNone only for 0.
            return value == 0 ? stored == 0 : stored != 0;
        }

        @Override
        public void run() {
            // The value is saved first; the drawer menu is updated only when the current activity
            // is the main one, and other activities skip that step.
            App.getPrefs().setSettingsGroup(value);
            // The drawer shows or hides the submenu right away.
            if (Utils.getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) Utils.getCurrentActivity()).setGroupMenu();
            }
        }
    }

    public static class GroupNone extends Group {
        public GroupNone() {
            super(0);
        }

        @Override
        public int getId() {
            return R.id.radio_group_none;
        }
    }

    public static class GroupTask extends Group {
        public GroupTask() {
            super(1);
        }

        @Override
        public int getId() {
            return R.id.radio_group_task;
        }
    }

    /*------------------------------------------
     ************ Срок хранения в днях, хранится в БД
     -------------------------------------------*/
    private static abstract class StorageLife implements IDetail {
        /**
         * Kept as text because the data manager returns and takes the period as a string.
         */
        private final String value;

        StorageLife(String value) {
            this.value = value;
        }

        @Override
        public boolean isSelected() {
            // Comparing against the literals lets a null stored value reach the fallback, so null
            // or "7" becomes "3" and selects StorageLife_3; only "14" and "30" keep their own
            // option.
            String stored = App.getDataManager().getStorePeriod();
            // SettingsFragment shows any unknown value as 3 days.
            if (!"14".equals(stored) && !"30".equals(stored)) {
                stored = "3";
            }
            return value.equals(stored);
        }

        @Override
        public void run() {
            // Writes through the data manager, the same source isSelected reads from.
            App.getDataManager().saveStoragePeriod(value);
        }
    }

    public static class StorageLife_3 extends StorageLife {
        public StorageLife_3() {
            super("3");
        }

        @Override
        public int getId() {
            return R.id.radio_storage_3;
        }
    }

    public static class StorageLife_14 extends StorageLife {
        public StorageLife_14() {
            super("14");
        }

        @Override
        public int getId() {
            return R.id.radio_storage_14;
        }
    }

    public static class StorageLife_30 extends StorageLife {
        public StorageLife_30() {
            super("30");
        }

        @Override
        public int getId() {
            return R.id.radio_storage_30;
        }
    }

    /*------------------------------------------
     ************ Загрузка вложений: 0 - нет, 1 - до 500 КБ, 2 - до 1024 КБ, 3 - все
     -------------------------------------------*/
    private static abstract class Attachments implements IDetail {
        private final int value;

        Attachments(int value) {
            this.value = value;
        }

        @Override
        public boolean isSelected() {
            // For example, stored 5 or -1 falls back to 0, so AttachmentsNone is selected.
            int stored = App.getPrefs().getSettingsAttachments();
            // SettingsFragment shows any value outside 0..3 as "none".
            if (stored < 0 || stored > 3) {
                stored = 0;
            }
            return value == stored;
        }

        @Override
        public void run() {
            App.getPrefs().setSettingsAttachments(value);
        }
    }

    public static class AttachmentsNone extends Attachments {
        public AttachmentsNone() {
            super(0);
        }

        @Override
        public int getId() {
            return R.id.radio_attachments_none;
        }
    }

    public static class Attachments500 extends Attachments {
        public Attachments500() {
            // The values 0 to 3 follow the group's comment and form the range isSelected accepts.
            super(1);
        }

        @Override
        public int getId() {
            return R.id.radio_attachments_500;
        }
    }

    public static class Attachments1024 extends Attachments {
        public Attachments1024() {
            super(2);
        }

        @Override
        public int getId() {
            return R.id.radio_attachments_1024;
        }
    }

    public static class AttachmentsAll extends Attachments {
        public AttachmentsAll() {
            super(3);
        }

        @Override
        public int getId() {
            return R.id.radio_attachments_all;
        }
    }

    /*------------------------------------------
     ************ Частота синхронизации: 0 - вручную, 1 - 15 мин, 2 - 30 мин, 3 - 60 мин
     -------------------------------------------*/
    private static abstract class Frequency implements IDetail {
        private final int value;

        Frequency(int value) {
            this.value = value;
        }

        @Override
        public boolean isSelected() {
            // Exact comparison with no fallback: a stored value outside 0 to 3 leaves every
            // frequency option unselected.
            return value == App.getPrefs().getSettingsFrequency();
        }

        @Override
        public void run() {
            App.getPrefs().setSettingsFrequency(value);
        }
    }

    public static class FrequencyNone extends Frequency {
        public FrequencyNone() {
            super(0);
        }

        @Override
        public int getId() {
            return R.id.radio_frequency_none;
        }
    }

    public static class Frequency15Min extends Frequency {
        public Frequency15Min() {
            super(1);
        }

        @Override
        public int getId() {
            return R.id.radio_frequency_15;
        }
    }

    public static class Frequency30Min extends Frequency {
        public Frequency30Min() {
            super(2);
        }

        @Override
        public int getId() {
            return R.id.radio_frequency_30;
        }
    }

    public static class Frequency60Min extends Frequency {
        public Frequency60Min() {
            super(3);
        }

        @Override
        public int getId() {
            return R.id.radio_frequency_60;
        }
    }

    /*------------------------------------------
     ************ Тема: 0 - светлая, 1 - синяя
     -------------------------------------------*/
    private static abstract class Theme implements IDetail {
        private final int value;

        Theme(int value) {
            this.value = value;
        }

        @Override
        public boolean isSelected() {
            int stored = App.getPrefs().getSettingsTheme();
            // As with grouping, any non-zero stored value counts as blue.
            return value == 0 ? stored == 0 : stored != 0;
        }

        @Override
        public void run() {
            // The theme is saved first; the main activity then applies it to the drawer right
            // away, and other activities skip that step.
            App.getPrefs().setSettingsTheme(value);
            // The drawer takes the new colours right away.
            if (Utils.getCurrentActivity() instanceof MainActivity) {
                ((MainActivity) Utils.getCurrentActivity()).setTheme();
            }
        }
    }

    public static class ThemeWhite extends Theme {
        public ThemeWhite() {
            super(0);
        }

        @Override
        public int getId() {
            return R.id.radio_theme_white;
        }
    }

    public static class ThemeBlue extends Theme {
        public ThemeBlue() {
            super(1);
        }

        @Override
        public int getId() {
            return R.id.radio_theme_blue;
        }
    }
}
