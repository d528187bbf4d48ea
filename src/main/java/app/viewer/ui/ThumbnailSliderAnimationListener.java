/*
 * Hides the thumbnail slider once the animation it is attached to ends; start and repeat events
 * are ignored.
 */
package app.viewer.ui;

import android.view.View;
import android.view.animation.Animation;

import com.soldebex.pdf.controls.ThumbnailSlider;

public class ThumbnailSliderAnimationListener implements Animation.AnimationListener {

    public final ThumbnailSlider slider;

    public ThumbnailSliderAnimationListener(ThumbnailSlider slider) {
        this.slider = slider;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also frees the slider's layout space.
        this.slider.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
