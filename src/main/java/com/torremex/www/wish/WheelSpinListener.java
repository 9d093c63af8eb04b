/*
 * Carries the draw's image URL, title and body from showDrawWheel to the end of the wheel's
 * rotation. onAnimationEnd stores a new Handler in master.handler and posts a WheelHideTask, which
 * reads master and the three strings through this object's package-private fields.
 */
package com.torremex.www.wish;

import android.os.Handler;
import android.view.animation.Animation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

// Fades the wheel out after its spin and opens the draw dialog shortly after
class WheelSpinListener implements Animation.AnimationListener{

    final Master master;
    final String imageUrl;
    final String title;
    final String body;

    WheelSpinListener(final Master activity,final String imageUrl, final String title, final String body) {
        master = activity;
        this.imageUrl = imageUrl;
        this.title = title;
        this.body = body;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * With a repeat count of 1, this runs once, after both turns have finished.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
            YoYo.with(Techniques.FadeOutDown).playOn(master.wheelLogoIcon);
            YoYo.with(Techniques.FadeOutDown).playOn(master.wheelIcon);
        master.handler = new Handler();
            master.handler.postDelayed(new WheelHideTask(this), 1500);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
