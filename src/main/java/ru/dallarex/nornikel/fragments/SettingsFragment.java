/*
 * Lists the current value of five settings and links each one to a SettingDetailsFragment, plus a
 * support row and an exit row. onCreateView inflates the phone or tablet layout, caches the row
 * and value views, fills the value texts through setValueFromPref, and only then attaches click
 * handlers. Values come from App.getPrefs() as int codes, except storage life, which is a string
 * from App.getDataManager(). Each detail screen gets a listener that calls setValueFromPref again,
 * so a choice made there shows up here; on tablets setSelectItem highlights the row that was
 * opened.
 */
package ru.dallarex.nornikel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.MainActivity;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.Utils;

public class SettingsFragment extends NikelFragment {

    /**
     * Clickable rows, each opening a detail or support screen or exiting.
     */
    private View groupAction;
    private View storageAction;
    private View attachmentAction;
    private View frequencyAction;
    private View themeAction;
    private View supportAction;
    private View exitAction;
    /**
     * Root of the inflated layout; setSelectItem looks up title and line views through it by id.
     */
    private View view;
    /**
     * Summary texts rewritten by setValueFromPref on creation and after every detail selection.
     */
    private TextView groupValue;
    private TextView storageValue;
    private TextView frequencyValueView;
    private TextView attachmentsValue;
    private TextView themeValue;
    /**
     * Resource ids of the title and vertical line currently highlighted on tablets; -1 means
     * nothing has been highlighted yet.
     */
    private int selectTextId = -1;
    private int selectLineId = -1;

    public static SettingsFragment newInstance() {
        SettingsFragment frag = new SettingsFragment();
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkToolBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views must be found before setValueFromPref and setClickActions run, since both
        // dereference these fields.
        view = inflater.inflate(
                Utils.isTablet() ? R.layout.fragment_settings_tablet
                        : R.layout.fragment_settings_phone, container, false);
        fragmentType = NikelFragment.FragmentType.Settings;

        checkToolBar();

        // Phones only: the title goes into the settings title view of the inherited toolbar field.
        if (!Utils.isTablet()) {
            ((TextView) toolbar.findViewById(R.id.toolbar_settings_text))
                    .setText(getActivity().getString(R.string.settings));
        }

        groupAction = view.findViewById(R.id.settings_group);
        storageAction = view.findViewById(R.id.settings_storage_life);
        attachmentAction = view.findViewById(R.id.settings_attachment);
        frequencyAction = view.findViewById(R.id.settings_frequency_sync);
        frequencyValueView = (TextView) view.findViewById(R.id.settings_frequency_sync_value);
        themeAction = view.findViewById(R.id.settings_theme);
        supportAction = view.findViewById(R.id.settings_support);
        exitAction = view.findViewById(R.id.settings_exit);
        groupValue = (TextView) view.findViewById(R.id.settings_group_value);
        themeValue = (TextView) view.findViewById(R.id.settings_theme_value);
        storageValue = (TextView) view.findViewById(R.id.settings_storage_life_value);
        attachmentsValue = (TextView) view.findViewById(R.id.settings_attachment_value);

        setValueFromPref();
        setClickActions();
        return view;
    }

    /**
     * Refreshes all five summaries together; the detail listeners call this whole method, so a
     * change in one category also redraws the others.
     */
    private void setValueFromPref() {
        setValueFromPrefGroup();
        setValueStorage();
        setValueFromPrefFrequency();
        setValueTheme();
        setValueFromPrefAttachments();
    }

    /**
     * Code 0 shows no grouping; any other code shows grouping by task.
     */
    private void setValueFromPrefGroup() {
        groupValue.setText(App.getPrefs().getSettingsGroup() == 0
                ? getContext().getString(R.string.settings_group_no)
                : getContext().getString(R.string.settings_group_type_task));
    }

    /**
     * Codes 0 to 3 map to manual, 15, 30 and 60 minutes; any other code, such as 4 or -1, falls
     * through to the 5 minute label.
     */
    private void setValueFromPrefFrequency() {
        int resId;
        int scheduleFrequency = App.getPrefs().getSettingsFrequency();
        switch (scheduleFrequency) {
            case 0:
                resId = R.string.settings_manual;
                break;
            case 1:
                resId = R.string.settings_frequency_sync_15m;
                break;
            case 2:
                resId = R.string.settings_frequency_sync_30m;
                break;
            case 3:
                resId = R.string.settings_frequency_sync_60m;
                break;
            default:
                resId = R.string.settings_frequency_sync_5m;
        }
        this.frequencyValueView.setText(resId);
    }

    /**
     * Codes 0 to 3 map to none, 500, 1024 and all; unknown codes fall back to the none label, the
     * same as 0.
     */
    private void setValueFromPrefAttachments() {
        int resId;
        int attachmentsSetting = App.getPrefs().getSettingsAttachments();
        switch (attachmentsSetting) {
            case 0:
                resId = R.string.setting_attachment_none;
                break;
            case 1:
                resId = R.string.setting_attachment_500;
                break;
            case 2:
                resId = R.string.setting_attachment_1024;
                break;
            case 3:
                resId = R.string.setting_attachment_all;
                break;
            default:
                resId = R.string.setting_attachment_none;
        }
        this.attachmentsValue.setText(resId);
    }

    /**
     * Code 0 shows the white theme; any other code shows blue.
     */
    private void setValueTheme() {
        themeValue.setText(App.getPrefs().getSettingsTheme() == 0
                ? getContext().getString(R.string.settings_theme_white)
                : getContext().getString(R.string.settings_theme_blue));
    }

    /**
     * Compares the stored period as text, so "14" selects the 14-day label, while "14 " or "7"
     * fall back to the 3-day label.
     */
    private void setValueStorage() {
        int resId;
        String storageLife = App.getDataManager().getStorePeriod();

        if (storageLife.equals("3")){
            resId = R.string.settings_storage_life_3;
        } else if (storageLife.equals("14")) {
            resId = R.string.settings_storage_life_14;
        } else if (storageLife.equals("30")) {
            resId = R.string.settings_storage_life_30;
        }else {
            resId = R.string.settings_storage_life_3;
        }
        storageValue.setText(getContext().getString(resId));
    }

    /**
     * Tablets only: the clicked row's title turns blue_main and its vertical line becomes visible,
     * while the previously highlighted row goes back to dark_jungle_green with its line hidden.
     * Example: opening group and then storage leaves only storage highlighted. Opening group twice
     * keeps it highlighted, because the reset is skipped for the same ids. Phones skip all of
     * this, and the stored ids stay -1.
     */
    private void setSelectItem(int textId, int lineId) {
        if (Utils.isTablet()) {
            ((TextView) view.findViewById(textId)).setTextColor((getContext()
                    .getResources().getColor(R.color.blue_main)));
            // the previous selection is reset only when it is a different item
            if (selectTextId != -1 && selectTextId != textId) {
                ((TextView) view.findViewById(selectTextId)).setTextColor(getContext()
                        .getResources().getColor(R.color.dark_jungle_green));
            }
            view.findViewById(lineId).setVisibility(View.VISIBLE);
            if (selectLineId != -1 && selectLineId != lineId) {
                // INVISIBLE rather than GONE keeps the line's space in the layout, so hiding it
                // does not shift the row.
                view.findViewById(selectLineId).setVisibility(View.INVISIBLE);
            }
            // Remembered so the next call knows which row to reset.
            selectTextId = textId;
            selectLineId = lineId;
        }
    }

    /**
     * Each detail row builds a fresh SettingDetailsFragment on every click, pushes it through
     * App.getFragmentMediator(), then marks the row. The anonymous iSelectItem holds a reference
     * back to this fragment so its onSelected can redraw the summaries.
     */
    private void setClickActions() {
        groupAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikelFragment detailedInfo = SettingDetailsFragment.newInstance
                        (SettingDetailsFragment.SettingTypes.GROUP, new SettingDetailsFragment.iSelectItem() {
                            @Override
                            public void onSelected() {
                               setValueFromPref();
                            }
                        });
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_group_title, R.id.settings_group_vertical_line);
            }
        });
        storageAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikelFragment detailedInfo = SettingDetailsFragment.newInstance
                        (SettingDetailsFragment.SettingTypes.STORAGE, new SettingDetailsFragment.iSelectItem() {
                            @Override
                            public void onSelected() {
                                setValueFromPref();
                            }

                        });
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_storage_title, R.id.settings_storage_vertical_line);
            }
        });
        attachmentAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikelFragment detailedInfo = SettingDetailsFragment.newInstance
                        (SettingDetailsFragment.SettingTypes.ATTACHMENTS, new SettingDetailsFragment.iSelectItem() {
                            @Override
                            public void onSelected() {
                                setValueFromPref();
                            }

                        });
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_attachment_title, R.id.settings_attachment_vertical_line);
            }
        });
        frequencyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikelFragment detailedInfo = SettingDetailsFragment.newInstance
                        (SettingDetailsFragment.SettingTypes.FREQUENCY, new SettingDetailsFragment.iSelectItem() {
                            @Override
                            public void onSelected() {
                                setValueFromPref();
                            }

                        });
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_frequency_title, R.id.settings_frequency_vertical_line);
            }
        });
        themeAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NikelFragment detailedInfo = SettingDetailsFragment.newInstance
                        (SettingDetailsFragment.SettingTypes.THEME, new SettingDetailsFragment.iSelectItem() {
                            @Override
                            public void onSelected() {
                                setValueFromPref();
                            }
                        });
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_theme_title, R.id.settings_theme_vertical_line);
            }
        });
        supportAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks the support screen as non-popup, so on phones it takes over the
                // activity toolbar.
                NikelFragment detailedInfo = SupportFragment.newInstance(false);
                App.getFragmentMediator().fragmentPush(detailedInfo);
                setSelectItem(R.id.settings_support_title, R.id.settings_support_vertical_line);
            }
        });
        exitAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is cast to MainActivity; when there is none, the click does
                // nothing.
                MainActivity mainActivity = (MainActivity) Utils.getCurrentActivity();
                if (mainActivity != null) {
                    mainActivity.exit();
                }
            }
        });
    }
}
