/*
 * Shows one settings category as a group of radio buttons, chosen by the SettingTypes value that
 * newInstance stores in the fragment arguments. onCreateView inflates the phone or tablet layout
 * for that category. On phones it also sets the shared activity toolbar's title and wires its back
 * button. It then takes the category's row from a table of SettingDetailRadioButon.IDetail
 * options: each option's button is checked from isSelected(), and a click runs the option and then
 * notifies the optional iSelectItem listener.
 */
package ru.dallarex.nornikel.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.Serializable;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.SettingDetailRadioButon;
import ru.dallarex.nornikel.utils.Utils;

public class SettingDetailsFragment extends NikelFragment {

    public static final String BUNDLE_TYPE_SETTINGS = "BUNDLE_TYPE_SETTINGS";
    /**
     * Callback fired after any option click; it extends Serializable, but newInstance passes it
     * only through setListener and never puts it in the Bundle.
     */
    public interface iSelectItem extends Serializable{
        void onSelected();
    }

    /**
     * Assigned only by setListener and may be null, which the click handler checks before calling
     * it.
     */
    private iSelectItem listener;
    public void setListener(iSelectItem listener) {
        this.listener = listener;
    }

    /**
     * The int value is used as the row index into the options table in onCreateView, so these
     * values must stay in step with that table's row order.
     */
    public enum SettingTypes {
        GROUP(0), STORAGE(1), ATTACHMENTS(2), FREQUENCY(3), THEME(4);
        private final int value;

        SettingTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private SettingTypes type;

    /**
     * The type goes into the arguments Bundle and is read back in onCreateView; the listener lives
     * only in the field.
     */
    public static SettingDetailsFragment newInstance(SettingTypes type, iSelectItem listener) {
        SettingDetailsFragment frag = new SettingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_TYPE_SETTINGS, type);
        frag.setArguments(args);
        frag.setListener(listener);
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

    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments() must be non-null here, which newInstance ensures; the cast relies on the
        // value having been stored as a SettingTypes.
        type = (SettingTypes) getArguments().get(BUNDLE_TYPE_SETTINGS);
        View view;
        fragmentType = NikelFragment.FragmentType.SettingDetail;
        // On phones the fragment uses the activity's toolbar; the toolbar field is read again in
        // the switch below to set the title, so it is assigned exactly when it will be read.
        if (!Utils.isTablet()) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            checkToolBar();
            toolbar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getCurrentActivity().onBackPressed();
                }
            });
        }
        // Each case picks the tablet or phone layout and, on phones only, writes the category
        // title into the toolbar; ATTACHMENTS is the one case whose phone layout name has no
        // _phone suffix. The default case returns no view.
        switch (type) {
            case GROUP:
                view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_setting_group_tablet : R.layout.fragment_setting_group_phone, container, false);
                if (!Utils.isTablet()) {
                    ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity().getString(R.string.settings_group));
                }
                break;
            case STORAGE:
                view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_setting_storage_tablet : R.layout.fragment_setting_storage_phone, container, false);
                if (!Utils.isTablet()) {
                    ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity().getString(R.string.settings_storage_life));
                }
                break;
            case FREQUENCY:
                view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_setting_frequency_tablet : R.layout.fragment_setting_frequency_phone, container, false);
                if (!Utils.isTablet()) {
                    ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity().getString(R.string.settings_frequency_sync));
                }
                break;
            case THEME:
                view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_setting_theme_tablet : R.layout.fragment_setting_theme_phone, container, false);
                if (!Utils.isTablet()) {
                    ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity().getString(R.string.settings_theme));
                }
                break;
            case ATTACHMENTS:
                view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_setting_attachments_tablet : R.layout.fragment_setting_attachments, container, false);
                if (!Utils.isTablet()) {
                    ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity().getString(R.string.settings_attachment));
                }
                break;
            default:
                return null;
        }

        // Rows follow the SettingTypes values: row 0 group, 1 storage, 2 attachments, 3 frequency,
        // 4 theme. For THEME, getValue() is 4, so details[4] gives ThemeWhite and ThemeBlue.
        final SettingDetailRadioButon.IDetail[][] details = {
                {
                        new SettingDetailRadioButon.GroupNone(),
                        new SettingDetailRadioButon.GroupTask()
                },
                { new SettingDetailRadioButon.StorageLife_3(),
                  new SettingDetailRadioButon.StorageLife_14(),
                  new SettingDetailRadioButon.StorageLife_30()
                },
                {
                        new SettingDetailRadioButon.AttachmentsNone(),
                        new SettingDetailRadioButon.Attachments500(),
                        new SettingDetailRadioButon.Attachments1024(),
                        new SettingDetailRadioButon.AttachmentsAll()
                },
                {
                        new SettingDetailRadioButon.FrequencyNone(),
                        new SettingDetailRadioButon.Frequency15Min(),
                        new SettingDetailRadioButon.Frequency30Min(),
                        new SettingDetailRadioButon.Frequency60Min()
                },
                {
                        new SettingDetailRadioButon.ThemeWhite(),
                        new SettingDetailRadioButon.ThemeBlue()
                }
        };

        final SettingDetailRadioButon.IDetail[] details1 = details[type.getValue()];

        // Each option's getId() must name a RadioButton in the layout just inflated; the cast and
        // setChecked assume it is found.
        for (final SettingDetailRadioButon.IDetail detail : details1) {
            RadioButton but = (RadioButton) view.findViewById(detail.getId());
            but.setChecked(detail.isSelected());
            but.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option runs before the listener, so a listener that rereads settings, as
                    // SettingsFragment's does, sees the state after the option's action.
                    detail.run();
                    if (listener != null) {
                        listener.onSelected();
                    }
                }
            });
        }

        return view;
    }


}
