/*
 * Holds the fixed catalogue of clock designs: each ClockInterface implementation returns drawable
 * resource ids for a face, a small hand and a large hand, an optional overlay and two hue flags,
 * and callers reach a design by its position in clocks.
 */
package cz.garberix.jakub.clockqa.clockset;

public class ClockSet {
    /**
     * Returned by getOverlay when a design has no overlay drawable, so compare against it before
     * using the result as a resource id.
     */
    public static final int NO_OVERLAY = -1;

    public interface ClockInterface {
        public int getFace();

        public int getSmallHand();

        public int getLargeHand();

        public int getOverlay();

        public boolean isFaceHuePossible();

        public boolean isHandsHuePossible();
    }

    public static int size() {
        return clocks.length;
    }

    /**
     * Array position is each design's index, so reordering entries changes which clock an index
     * selects; size() returns this array's length, eleven.
     */
    public static ClockInterface[] clocks = {
            new DarkStripeClock(), new OfficeStyleClock(), new LightStripeClock(),
            new HoloDarkClock(), new GrayClock(), new AsphaltClock(),
            new BlackFancyClock(), new VinylClock(), new KidClock(),
            new MetalClock(), new ChromeClock()
    };
}
