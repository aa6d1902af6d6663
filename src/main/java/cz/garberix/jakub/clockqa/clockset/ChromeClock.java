/*
 * Returns the chrome design's drawable ids for face and hands, no overlay, and constant hue flags
 * of false for the face but true for the hands.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class ChromeClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.chrome_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.chrome_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.chrome_large;
    }

    @Override
    public int getOverlay() {
        // The shared sentinel stands in place of an overlay drawable id.
        return ClockSet.NO_OVERLAY;
    }

    @Override
    public boolean isFaceHuePossible() {
        return false;
    }

    @Override
    public boolean isHandsHuePossible() {
        return true;
    }
}
