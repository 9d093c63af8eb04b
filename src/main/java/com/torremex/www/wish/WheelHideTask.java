/*
 * Runs 1500 ms after the wheel's spin ends: it hides the three wheel views on the Master that
 * WheelSpinListener holds, then opens the draw dialog with that listener's image URL, title and
 * body.
 */
package com.torremex.www.wish;

import android.view.View;

class WheelHideTask implements Runnable{

         final WheelSpinListener spinListener;

    WheelHideTask(WheelSpinListener listener) {
        spinListener = listener;

    }

    @Override
    public void run() {
        spinListener.master.wheelIcon.setVisibility(View.GONE);
        spinListener.master.wheelLogoIcon.setVisibility(View.GONE);
        spinListener.master.wheelLayout.setVisibility(View.GONE);
        spinListener.master.showDrawDialog(spinListener.imageUrl,spinListener.title,spinListener.body);
    }
}
