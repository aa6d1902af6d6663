/*
 * Returns the asphalt design's drawable ids for face and hands, no overlay, and constant hue flags
 * of true for the face and false for the hands.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class AsphaltClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.asphalt_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.asphalt_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.asphalt_large;
    }

    @Override
    public int getOverlay() {
        // No overlay drawable exists for this design, so the shared sentinel is returned.
        return ClockSet.NO_OVERLAY;
    }

    @Override
    public boolean isFaceHuePossible() {
        return true;
    }

    @Override
    public boolean isHandsHuePossible() {
        return false;
    }
}
