/*
 * Adds scale-in and scale-out animations to a floating action button that implements the
 * materialsheetfab AnimatedFab interface. show moves the button to a given translation and grows
 * it from zero only when it is not already visible. hide shrinks it to zero only when it is
 * visible, then marks it INVISIBLE. Both use the same 200 ms duration and the interpolator from
 * R.interpolator.msf_interpolator.
 */
package com.zalmedor.hz07.ezcloud.custom_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.zalmedor.hz07.ezcloud.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gordonwong.materialsheetfab.AnimatedFab;

//floating action button with a scale in/out animation on show and hide
@SuppressLint("RestrictedApi")
public class AnimateListFab extends FloatingActionButton implements AnimatedFab {

    private static final int FAB_ANIM_DURATION = 200;

    public AnimateListFab(Context context) {
        super(context);
    }

    public AnimateListFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimateListFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        // A zero translation animates the button back to its untranslated position.
        show(0, 0);
    }

    @Override
    public void show(float translationX, float translationY) {
        // The translation animates even when the button is already visible, so repeated show calls
        // just move it without scaling.
        setTranslation(translationX, translationY);
        if (getVisibility() != View.VISIBLE) {
            float px = getPivotX() + translationX;
            float py = getPivotY() + translationY;
            ScaleAnimation animation;
            // The pivot is the view's pivot shifted by the target translation. If either
            // coordinate comes out zero, the animation scales about the view's own center instead;
            // for example, pivotX 28 with translationX -28 gives px 0 and takes the centered
            // branch.
            if (px != 0 && py != 0) {
                animation = new ScaleAnimation(0, 1, 0, 1, px, py);
            } else {
                animation = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            animation.setDuration(FAB_ANIM_DURATION);
            animation.setInterpolator(getInterpolator());

            this.startAnimation(animation);
        }
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            // Uses the current translation rather than a target one, and has no centered fallback
            // when px or py is zero.
            float px = getPivotX() + getTranslationX();
            float py = getPivotY() + getTranslationY();
            ScaleAnimation animation =
                    new ScaleAnimation(1, 0, 1, 0, px, py);

            animation.setDuration(FAB_ANIM_DURATION);
            animation.setInterpolator(getInterpolator());
            this.startAnimation(animation);
        }
        // INVISIBLE rather than GONE keeps the space the button occupies in the layout.
        setVisibility(View.INVISIBLE);
    }

    private void setTranslation(float translationX, float translationY) {
        Interpolator interpolator = getInterpolator();
        // A ViewPropertyAnimator starts on its own once configured, so no explicit start call is
        // needed.
        this.animate().setInterpolator(interpolator).setDuration(FAB_ANIM_DURATION).
                translationX(translationX).translationY(translationY);
    }

    private Interpolator getInterpolator() {
        // Loaded from resources again on every call rather than cached.
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }

}
