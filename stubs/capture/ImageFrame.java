// Stand-in for CameraX's image proxy: a camera frame, upright, as a one-plane luminance (Y8) image.
package capture;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.j_2;

import java.nio.ByteBuffer;

public final class ImageFrame implements j_2 {
    public static final class Info {
        public int getRotationDegrees() {
            // Always 0 here, unlike CameraX, which reports the frame's rotation relative to the
            // sensor.
            return 0;
        }
    }

    public final Info imageInfo = new Info();
    private final Image image;
    private final Runnable onClose;

    public ImageFrame(Bitmap bitmap, Runnable onClose) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luma = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            luma[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        ByteBuffer buffer = ByteBuffer.wrap(luma);
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return width; }
            public int getPixelStride() { return 1; }
            public ByteBuffer getBuffer() { return buffer; }
        };
        long timestamp = System.nanoTime();
        image = new Image() {
            // One Y8 plane, unlike CameraX analysis frames, which by default are YUV_420_888 with
            // three planes.
            public int getFormat() { return ImageFormat.Y8; }
            public int getWidth() { return width; }
            public int getHeight() { return height; }
            public long getTimestamp() { return timestamp; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[] {plane}; }
            public void close() { }
        };
        this.onClose = onClose;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public void close() {
        image.close();
        onClose.run();
    }
}
