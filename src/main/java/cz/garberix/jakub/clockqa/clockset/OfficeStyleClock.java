/*
 * Returns the office design's drawable ids for face and hands plus a glass overlay drawable, with
 * constant hue flags of false for both.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class OfficeStyleClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.office_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.office_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.office_large;
    }

    @Override
    public int getOverlay() {
        // Of the eleven designs in ClockSet, only this one returns a real overlay drawable instead
        // of the sentinel.
        return R.drawable.office_glass;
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
