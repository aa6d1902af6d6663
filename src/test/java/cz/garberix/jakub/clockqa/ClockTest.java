/*
 * Renders clocks through Clock.getNewClock with native graphics and inspects single pixels. Setup
 * fixes the time zone and the clock at 03:30 UTC. set writes per-widget preferences under the key
 * WIDGET_PREFIX + ID + suffix, which the next draw reads. pixel turns a hand angle and a distance
 * into bitmap coordinates. The tests compare colours against loose thresholds or an exact face
 * colour.
 */
package cz.garberix.jakub.clockqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockTest {
	/**
	 * Widget id used only to build the preference keys that the drawing reads.
	 */
	private static final int ID = 5;
	// Centre of the 325 x 325 widget bitmap
	private static final int C = 162;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setTime() {
		// 03:30 UTC: the hour hand halfway between three and four, the minute hand at six.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// (3 × 60 + 30) minutes × 60 × 1000 = 12,600,000 ms after the epoch, which is 03:30 in
		// UTC.
		SystemClock.setCurrentTimeMillis((3 * 60 + 30) * 60 * 1000L);
	}

	private void set(String suffix, int value) {
		// commit writes synchronously, so the draw that follows already sees the value. Values set
		// in one test stay in place for the later draws of that test.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(Selection.WIDGET_PREFIX + ID + suffix, value).commit();
	}

	private Bitmap draw() {
		return Clock.getNewClock(context, ID, 325, 325);
	}

	/** A point at a distance from the centre, in the direction of a clock hand at an angle. */
	private static int pixel(Bitmap b, double degrees, int distance) {
		// Angles run clockwise from twelve. Because bitmap y grows downwards, y subtracts the
		// cosine: 180 degrees at distance 120 gives (162, 282).
		double r = Math.toRadians(degrees);
		return b.getPixel((int) Math.round(C + distance * Math.sin(r)), (int) Math.round(C - distance * Math.cos(r)));
	}

	private static boolean isRed(int c) {
		// The thresholds are loose so that blending at the edges of a hand still counts.
		return Color.red(c) > 150 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	private static boolean isBlue(int c) {
		return Color.blue(c) > 150 && Color.red(c) < 60;
	}

	@Test
	public void drawsFaceAndHandsAtTheTimeOfDay() {
		Bitmap clock = draw();
		assertEquals(325, clock.getWidth());
		// Hour hand at 3.5 / 12 of a turn (105 degrees), minute hand at 180 degrees.
		assertTrue(isRed(pixel(clock, 105, 60)));
		assertTrue(isBlue(pixel(clock, 180, 120)));
		// The face of the first clock, in its own colour, where no hand is.
		assertEquals(Color.rgb(120, 130, 200), pixel(clock, 270, 100));
		assertEquals(Color.rgb(120, 130, 200), pixel(clock, 90, 60));
		// Outside the round face stays transparent.
		assertEquals(0, Color.alpha(clock.getPixel(2, 2)));
	}

	@Test
	public void hueAndOpacitySettingsShowInThePixels() {
		set(Selection.FACE_HUE_SUFFIX, 180 + 120);
		Bitmap clock = draw();
		int face = pixel(clock, 270, 100);
		assertNotEquals(Color.rgb(120, 130, 200), face);
		// The turn keeps lightness and moves the blue face towards red.
		assertTrue(Color.red(face) > Color.blue(face));
		// The unturned face has a lightness of 0.213·120 + 0.715·130 + 0.072·200 ≈ 132.9; the
		// turned face must stay within 15 of it.
		assertTrue(Math.abs(lightness(face) - lightness(Color.rgb(120, 130, 200))) < 15);
		// The face hue leaves the hands alone; the hands hue turns them.
		assertTrue(isRed(pixel(clock, 105, 60)));
		set(Selection.HANDS_HUE_SUFFIX, 180 + 120);
		int hand = pixel(draw(), 105, 60);
		// Turned by 120 degrees, the red hour hand becomes green.
		assertTrue(Color.green(hand) > 60 && Color.red(hand) < 60);

		set(Selection.OPACITY_SUFFIX, 105);
		// A delta of 2 allows for rounding when the opacity is applied to the bitmap.
		assertEquals(105, Color.alpha(pixel(draw(), 270, 100)), 2);
	}

	@Test
	public void drawsAtTheSizeOfItsImages() {
		// The placeholder faces are 256 x 256, so the face is drawn unscaled.
		Bitmap clock = Clock.getNewClock(context, ID, 256, 256);
		// (128, 20) lies 108 px above the centre of the 256 × 256 bitmap, on the face.
		assertEquals(Color.rgb(120, 130, 200), clock.getPixel(128, 20));
	}

	/**
	 * Uses the same luminance weights as HueColorFilterModifier, whose hue turn keeps this
	 * weighted sum.
	 */
	private static float lightness(int c) {
		return 0.213f * Color.red(c) + 0.715f * Color.green(c) + 0.072f * Color.blue(c);
	}

	@Test
	public void officeClockDrawsItsGlassOverTheHands() {
		set(Selection.FACE_SUFFIX, 1);
		int hourHand = pixel(draw(), 105, 60);
		// The translucent white glass lightens the red hand.
		assertTrue(Color.red(hourHand) > 150 && Color.green(hourHand) > 40);
	}
}
