// Stand-in for ML Kit's input image: a frame's luminance plane, as zxing reads it. The stand-in
// camera's frames are upright, so the rotation is not applied.
package imaging;

import android.media.Image;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.nio.ByteBuffer;

public final class VisionImage {
    public final LuminanceSource source;

    private VisionImage(LuminanceSource source) {
        this.source = source;
    }

    public static VisionImage fromMediaImage(Image image, int rotationDegrees) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer().duplicate();
        byte[] luma = new byte[buffer.remaining()];
        buffer.get(luma);
        return new VisionImage(new PlanarYUVLuminanceSource(luma, plane.getRowStride(), image.getHeight(), 0, 0,
                image.getWidth(), image.getHeight(), false));
    }
}
