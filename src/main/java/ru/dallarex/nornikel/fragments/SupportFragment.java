/*
 * Support screen that shows the app version, the support phone and mail, and a text block toggled
 * by a link. The popup flag set in newInstance is copied into the inherited isPopup field in
 * onCreateView. When it is false on a phone, the fragment takes over the activity toolbar's title
 * and back button, and onResume calls checkToolBar. Tapping the phone opens the dialer through
 * call(), and the submit view opens a send chooser through sendmail().
 */
package ru.dallarex.nornikel.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dallarex.nornikel.App;
import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.Utils;

public class SupportFragment extends NikelFragment {
    private final static String TAG = SupportFragment.class.getSimpleName();
    private TextView version;
    private TextView text;
    private View showText;
    private View submit;
    private View view;
    private TextView phone;
    private TextView mail;

    public static SupportFragment newInstance(boolean isPopup) {
        SupportFragment frag = new SupportFragment();
        Bundle args = new Bundle();
        // Stored under the key "popup", which onCreateView reads back.
        args.putBoolean("popup", isPopup);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPopup has been set by this point because the framework calls onCreateView before
        // onResume.
        if (!isPopup) {
            checkToolBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(Utils.isTablet() ? R.layout.fragment_support_tablet
                : R.layout.fragment_support_phone, container, false);
        fragmentType = NikelFragment.FragmentType.Support;
        // Read before the toolbar check below and before onResume uses it; a missing key reads as
        // false.
        isPopup = getArguments().getBoolean("popup");
        if (!Utils.isTablet() && !isPopup) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            ((TextView) toolbar.findViewById(R.id.toolbar_text)).setText(getActivity()
                    .getString(R.string.support));
            checkToolBar();
            toolbar.findViewById(R.id.toolbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.getCurrentActivity().onBackPressed();
                }
            });
        }
        showText = view.findViewById(R.id.support_show_text);
        version = (TextView) view.findViewById(R.id.support_version);
        text = (TextView) view.findViewById(R.id.support_text);
        submit = view.findViewById(R.id.support_submit);
        phone = (TextView) view.findViewById(R.id.support_phone);
        mail = (TextView) view.findViewById(R.id.support_mail);
        fillView();
        return view;
    }

    private void fillView() {
        version.setText(Utils.getAppVersionName());
        // The support_phone string is a format whose argument is filled with support_phone_value;
        // the mail line is built the same way.
        phone.setText(getResources().getString(R.string.support_phone, getResources().getString(R
                .string.support_phone_value)));
        mail.setText(getResources().getString(R.string.support_mail, getResources().getString(R.string
                .support_mail_value)));
        showText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between VISIBLE and GONE; a view that starts in any state other than
                // GONE is hidden by the first click.
                if (text.getVisibility() == View.GONE) {
                    text.setVisibility(View.VISIBLE);
                } else {
                    text.setVisibility(View.GONE);
                }
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendmail();
            }
        });
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call. It first asks the
     * PackageManager for activities that handle the dial intent with MATCH_DEFAULT_ONLY. If there
     * are none, the click does nothing, and a failure at start is only logged.
     */
    private void call() {
        final PackageManager manager = getActivity().getPackageManager();
        String phone = getResources().getString(R.string.support_phone_value);
        Uri phoneUri = Uri.parse("tel:" + phone);
        final Intent intent = new Intent(Intent.ACTION_DIAL, phoneUri);
        List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.size() > 0) {
            try {
                startActivity(new Intent(Intent.ACTION_DIAL, phoneUri));
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "failed call", ex);
            }
        }
    }

    private void sendmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // EXTRA_EMAIL takes a String array of addresses; the subject and body start empty for the
        // user to fill.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.support_mail_value) });
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // The chooser lets the user pick any app that accepts text/plain sends; if none can
            // start, the failure is logged and nothing is shown.
            startActivity(Intent.createChooser(i, ""));
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "failed send email", ex);
        }
    }

    @Override
    public String getDialogTitle() {
        return App.self.getString(R.string.support);
    }
}
