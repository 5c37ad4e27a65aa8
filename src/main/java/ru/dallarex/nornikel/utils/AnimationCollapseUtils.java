/*
 * Animates a LinearLayout open or shut by rewriting its layout height on every animation frame.
 * One instance holds the full height given through setHeight. expand grows the view from zero
 * towards that height. collapse shrinks it from its measured height, or from the stored height
 * when the view has none yet. Expand ends on WRAP_CONTENT, and collapse ends hidden with
 * WRAP_CONTENT restored.
 */
package ru.dallarex.nornikel.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Разворачивает и сворачивает список по высоте. Полную высоту задаёт вызывающий через setHeight,
 * когда список уже измерен.
 */
public class AnimationCollapseUtils {

    private static final long DURATION = 300;

    /**
     * Zero until setHeight is called; expand then stays at height 0 for the whole run and jumps to
     * WRAP_CONTENT in the last frame.
     */
    private int height = 0;

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Makes the view visible and grows it from 0 to the stored height, then gives it back
     * WRAP_CONTENT.
     */
    public void expand(final LinearLayout view) {
        // Copied when expand is called, so a later setHeight does not change an animation already
        // running.
        final int targetHeight = height;
        // Height 0 is set before the view becomes visible so it does not appear at full size
        // before the first frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For a target of 200 px, interpolatedTime 0.25 gives 50 px; at 1 the view returns
                // to WRAP_CONTENT so it fits its real content.
                view.getLayoutParams().height = interpolatedTime >= 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    public void collapse(LinearLayout view) {
        collapse(view, null);
    }

    /**
     * Shrinks the view to 0 and hides it. The summary text, when given, is shown once the list is
     * hidden.
     */
    public void collapse(final LinearLayout view, final TextView hideText) {
        // The measured height wins; the stored one covers a view not laid out yet, so getHeight 0
        // with a stored 180 starts from 180.
        final int startHeight = view.getHeight() > 0 ? view.getHeight() : height;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // For a startHeight of 200 at 0.25 this gives 200 - 50 = 150.
                    view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden again here, as in the last frame; the summary text appears only after the
                // list is gone.
                view.setVisibility(View.GONE);
                if (hideText != null) {
                    hideText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
