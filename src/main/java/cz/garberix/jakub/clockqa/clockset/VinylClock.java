/*
 * Returns the vinyl design's drawable ids for face and hands, no overlay, and constant hue flags
 * of true for the face and false for the hands.
 */
package cz.garberix.jakub.clockqa.clockset;

import cz.garberix.jakub.clockqa.R;

public class VinylClock implements ClockSet.ClockInterface {
    @Override
    public int getFace() {
        return R.drawable.vinyl_base;
    }

    @Override
    public int getSmallHand() {
        return R.drawable.vinyl_small;
    }

    @Override
    public int getLargeHand() {
        return R.drawable.vinyl_large;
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
        return false;
    }
}
