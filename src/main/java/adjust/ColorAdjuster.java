/*
 * Combines contrast with brightness, then saturation, then hue rotation into one 4x5 colour
 * matrix. They apply in that order because each postConcat places the new matrix after the ones
 * before it. The result is wrapped in a filter that can be set on an image view or a paint.
 */
package adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds the photo's colour filter from the four adjust bars. Each argument at 0 changes nothing.
 */
public class ColorAdjuster {

    /**
     * @param brightness added to each colour channel, -60 to 90
     * @param contrast   -50 to 50: the channels are spread about mid-grey by 1 + contrast / 100
     * @param saturation -50 to 50: -50 is grey, 50 doubles the saturation
     * @param hue        -50 to 50: the hue turns by hue * 3.6 degrees
     */
    public static ColorMatrixColorFilter createColorFilter(float brightness, float contrast, float saturation, float hue) {
        // Example: contrast 50 gives scale 1.5, and with brightness 0 the offset is 128 * -0.5 =
        // -64. So 128 stays 128, while 200 becomes 200 * 1.5 - 64 = 236.
        float scale = 1 + contrast / 100f;
        float offset = brightness + 128 * (1 - scale);
        ColorMatrix matrix = new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
        ColorMatrix saturationMatrix = new ColorMatrix();
        // saturation -50 passes 0, which is fully grey; 50 passes 2.
        saturationMatrix.setSaturation(1 + saturation / 50f);
        matrix.postConcat(saturationMatrix);
        // hue 50 turns the hue by 180 degrees, and -50 by -180.
        matrix.postConcat(hueRotation(hue * 3.6));
        return new ColorMatrixColorFilter(matrix);
    }

    /** Turns the hue by the given degrees, keeping the luminance. */
    private static ColorMatrix hueRotation(double degrees) {
        // At 0 degrees cos is 1 and sin is 0, so each row of the matrix below reduces to the
        // identity, for example 0.213 + 0.787 = 1 on the diagonal.
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float sin = (float) Math.sin(Math.toRadians(degrees));
        return new ColorMatrix(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
