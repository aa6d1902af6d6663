/*
 * Returns the black fancy design's drawable ids for face and hands, no overlay, and constant hue
 * flags of false for both face and hands.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class BlackFancyClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.black_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.black_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.black_large;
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
        return false;
    }
}
