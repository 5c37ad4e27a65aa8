/*
 * Builds and immediately shows a custom dialog with an image, a title and one or two action
 * buttons, picking a tablet or phone layout. All setup runs in the constructor, so creating an
 * Alert is what displays it. The instance is kept only to retitle the dialog, close it or reach
 * the underlying AlertDialog. Button taps call the shared OnSubmitListener before dismissing.
 */
package ru.dallarex.nornikel.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.dallarex.nornikel.R;
import ru.dallarex.nornikel.utils.Utils;

public class Alert {

    private Context context;
    private String title;
    private int idResourceImage;
    private String[] actions;
    /**
     * Public, and read when a button is tapped, so replacing it after construction changes which
     * listener later taps reach.
     */
    public OnSubmitListener listener;
    private AlertDialog alert;

    private View view;

    public Alert(Context context, String title, String[] actions, @DrawableRes int idResourceImage, OnSubmitListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.actions = actions;
        this.idResourceImage = idResourceImage;
        createView();
    }

    private void createView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alert = builder.create();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; the dialog's setView attaches it.
        view = inflater.inflate(Utils.isTablet() ? R.layout.alert_tablet : R.layout.alert_phone, null, false);
        alert.setView(view);
        // Showing is skipped while the current activity is finishing, but the views are still
        // filled in, so setTitle and close keep working on the unshown dialog.
        if (!Utils.getCurrentActivity().isFinishing()) {
            alert.show();
        }

        // A tap on the root outside the buttons dismisses without notifying the listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        final ImageView imageView = view.findViewById(R.id.alert_image);
        imageView.setImageResource(idResourceImage);

        final TextView titleView = view.findViewById(R.id.alert_title);
        titleView.setText(title);

        TextView positive = view.findViewById(R.id.alert_positive);
        TextView negative = view.findViewById(R.id.alert_negative);

        // actions needs at least one entry, because index 0 labels the positive button and an
        // empty array throws here.
        positive.setText(actions[0]);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositive();
                alert.dismiss();
            }
        });

        // Only with two or more entries is the negative button made visible and wired. Entries
        // past index 1 are ignored.
        if (actions.length > 1) {
            negative.setVisibility(View.VISIBLE);
            negative.setText(actions[1]);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNegative();
                    alert.dismiss();
                }
            });
        }
    }

    /**
     * Updates the same title TextView that createView filled, through the kept root view.
     */
    public void setTitle(String value) {
        title = value;
        final TextView titleView = view.findViewById(R.id.alert_title);
        titleView.setText(title);
    }

    public void close() {
        this.alert.dismiss();
    }

    public AlertDialog getDialog() {
        return alert;
    }

    public interface OnSubmitListener {
        public void onPositive();

        public void onNegative();
    }

}
