/*
 * Returns the gray design's drawable ids for face and hands, no overlay, and constant hue flags of
 * true for both face and hands.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class GrayClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.gray_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.gray_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.gray_large;
    }

    @Override
    public int getOverlay() {
        // The shared sentinel stands in place of an overlay drawable id.
        return ClockSet.NO_OVERLAY;
    }

    @Override
    public boolean isFaceHuePossible() {
        return true;
    }

    @Override
    public boolean isHandsHuePossible() {
        return true;
    }
}
