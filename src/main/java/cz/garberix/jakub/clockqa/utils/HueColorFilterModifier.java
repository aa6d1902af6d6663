/*
 * Builds a ColorMatrix that rotates hue around the grey axis while holding luminance steady.
 */
package cz.garberix.jakub.clockqa.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters that turn the hue of every colour.
 */
public class HueColorFilterModifier {
	// Luminance weights of red, green and blue; the rotation keeps their sum per colour.
	private static final float LUM_R = 0.213f;
	private static final float LUM_G = 0.715f;
	private static final float LUM_B = 0.072f;

	/**
	 * Creates a filter that turns the hue of every colour and keeps its lightness.
	 * 
	 * @param degrees
	 *            Angle of the turn; 0 leaves colours as they are.
	 * @return Colour filter for a Paint.
	 */
	public static ColorFilter adjustHue(float degrees) {
		// At 0 degrees, cos is 1 and sin is 0, so every diagonal entry becomes 1 and every
		// off-diagonal entry 0: the identity matrix.
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		// Rows are red, green, blue and alpha output; the fifth column holds offsets, all zero.
		// The alpha row passes alpha through unchanged.
		ColorMatrix matrix = new ColorMatrix(new float[] {
				LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
				LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
				LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(matrix);
	}
}
