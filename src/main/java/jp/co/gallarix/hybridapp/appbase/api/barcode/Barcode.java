/*
 * Barcode scanning for the page. It registers "startScan", which requires camera permission, and
 * "stopScan". Each camera frame passes through analyzeImage to the scanner, and onScanComplete
 * clears the overlay, reports any codes found through sendScanResults and closes the frame.
 * OverlayView draws a filled box per detection, mapping image coordinates to view coordinates with
 * the centre-crop scale and offsets from updateMatrix. The overlayView reference is read and
 * replaced under lock, releaseCamera drops the camera, provider, preview and overlay, and
 * Barcode.lock is always taken before OverlayView.lock when both are held.
 */
package jp.co.gallarix.hybridapp.appbase.api.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.Image;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.core.j_2;
import androidx.camera.lifecycle.c_2;

import barcodes.DetectedBarcode;

import capture.BoundCamera;
import capture.ImageFrame;

import detection.CodeScanner;

import imaging.VisionImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.gallarix.hybridapp.appbase.api.ApiBridge;
import jp.co.gallarix.hybridapp.appbase.api.ApiExecutor;

import preview.CameraPreviewView;

import tasks.ResultFuture;
import tasks.TaskFailedException;

/** バーコードスキャン機能を制御するコマンド実行オブジェクト。 */
public final class Barcode extends ApiExecutor {

    public static final String[] CAMERA_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA
    };

    /**
     * Guards the overlayView reference against replacement by releaseCamera while frame callbacks
     * use it.
     */
    public final Object lock = new Object();

    public c_2 cameraProvider;
    public BoundCamera camera;
    public CameraPreviewView previewView;
    public OverlayView overlayView;

    /** コンストラクタ。 */
    public Barcode(@NonNull Context context) {
        super(context);
        addObjectMethodWithPermissions("startScan", new ScanStartExecutor(this), CAMERA_PERMISSIONS);
        // stopScan has no permissions, so getRequiredPermissions returns null for it.
        addNoArgMethod("stopScan", new ScanStartExecutor(this));
    }

    @Override
    public final void shutdown() {
        super.shutdown();
        ((Activity) context).runOnUiThread(this::releaseCamera);
    }

    public static void onScanComplete(Barcode barcode, j_2 image, ResultFuture<List<DetectedBarcode>> future) {
        // The previous frame's boxes are removed before new ones are added, so the overlay shows
        // only the latest frame, and a frame with no codes leaves it blank.
        synchronized ( barcode.lock ) {
            if (barcode.overlayView != null) {
                barcode.overlayView.clearGraphics();
            }
        }

        try {
            // A failed or empty scan sends nothing to the page; the two exceptions are caught so
            // that execution still reaches image.close().
            if (future.isSuccessful()) {
                List<DetectedBarcode> barcodes = future.getResult();
                if (!barcodes.isEmpty()) {
                    barcode.sendScanResults(barcodes);
                }
            } else {
                future.getException();
            }
        } catch (IllegalStateException | TaskFailedException ignored) {
        }

        image.close();

        // postInvalidate may be called off the UI thread and schedules a redraw showing the boxes
        // added by sendScanResults.
        synchronized ( barcode.lock ) {
            if (barcode.overlayView != null) {
                barcode.overlayView.postInvalidate();
            }
        }
    }

    public static void analyzeImage(Barcode barcode, CodeScanner scanner, ImageFrame imageProxy) {
        Image mediaImage = imageProxy.getImage();

        // A frame without a media image is not scanned.
        if (mediaImage != null) {
            int degrees = imageProxy.imageInfo.getRotationDegrees();
            int imageWidth, imageHeight;
            // For a 640x480 frame at 90 degrees the overlay source becomes 480x640, matching the
            // upright image that the boxes are drawn against.
            boolean swapped = degrees == 90 || degrees == 270;

            imageWidth = swapped ? mediaImage.getHeight() : mediaImage.getWidth();
            imageHeight = swapped ? mediaImage.getWidth() : mediaImage.getHeight();

            synchronized ( barcode.lock ) {
                if (barcode.overlayView != null) {
                    barcode.overlayView.setSourceSize(imageWidth, imageHeight);
                }
            }

            VisionImage inputImage = VisionImage.fromMediaImage(mediaImage, degrees);
            ResultFuture<List<DetectedBarcode>> result = scanner.process(inputImage);

            // The completion listener runs after analyzeImage has returned, and it receives the
            // same frame so that onScanComplete can close it.
            result.addOnCompleteListener(future -> Barcode.onScanComplete(barcode, imageProxy, future));
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            camera = null;
        }

        if (cameraProvider != null) {
            cameraProvider.b();
            cameraProvider = null;
        }

        // If the bridge is gone, no content view is found, and the views are dropped without being
        // removed from the screen.
        ApiBridge bridge = bridgeRef.get();
        ViewGroup contentView = null;
        if (bridge != null) {
            contentView = bridge.fragment.contentView;
        }

        // The overlay is cleared and nulled under lock, so frame callbacks see either the live
        // view or null.
        synchronized ( lock ) {
            if (overlayView != null) {
                overlayView.clearGraphics();
                if (contentView != null) {
                    contentView.removeView(overlayView);
                }
                overlayView = null;
            }
        }

        if ( previewView != null ) {
            if (contentView != null) {
                contentView.removeView(previewView);
            }

            previewView = null;
        }
    }

    /**
     * Each detection adds a box to the overlay and a map with keys "format" and "text", and the
     * whole list goes to the page as one argument of "onScanResult".
     */
    public final void sendScanResults(@NonNull List<DetectedBarcode> results) {
        final ArrayList<Map<String, Object>> data = new ArrayList<>();

        for ( DetectedBarcode barcode : results ) {
            synchronized ( lock ) {
                if (overlayView != null) {
                    OverlayGraphic graphic = new OverlayGraphic(overlayView, barcode);
                    overlayView.addGraphic(graphic);
                }
            }

            Map<String, Object> result = new HashMap<>();
            String text = barcode.source.getRawValue();
            int format = barcode.source.getFormat();

            // 読み取ったフォーマット値をスクリプト側の値に変換する
            switch (format) {
            // Each case is a single bit value: for example 2 is sent as 3, 4 stays 4, 4096 becomes
            // 1, and any unlisted value, combined bits included, becomes 0.
            case 1:
                format = 5;
                break;
            case 2:
                format = 3;
                break;
            case 4:
                format = 4;
                break;
            case 8:
                format = 2;
                break;
            case 16:
                format = 6;
                break;
            case 32:
                format = 8;
                break;
            case 64:
                format = 7;
                break;
            case 128:
                format = 9;
                break;
            case 256:
                format = 11;
                break;
            case 512:
                format = 12;
                break;
            case 1024:
                format = 13;
                break;
            case 2048:
                format = 10;
                break;
            case 4096:
                format = 1;
                break;
            default:
                format = 0;
                break;
            }

            result.put("format", format);
            result.put("text", text);

            data.add(result);
        }

        // The page's return value for this call is ignored.
        callScriptWithResult("onScanResult", data);
    }

    /**
     * One filled box for one detection, painted in the overlay's colour.
     */
    public static class OverlayGraphic {
        public final OverlayView view;
        public final DetectedBarcode barcode;
        public final Paint paint;

        public OverlayGraphic(OverlayView owner, DetectedBarcode barcode) {
            view = owner;
            this.barcode = barcode;

            paint = new Paint();
            paint.setColor(view.color);
            paint.setStyle(Paint.Style.FILL);
        }

        public final void draw(Canvas canvas) {
            if ( barcode == null ) {
                return;
            }

            // The copy leaves the detection's own bounding box untouched.
            RectF outlineRect = new RectF(barcode.boundingBox);

            float left = outlineRect.left;
            // With scale 3 and offsetX 180, an image x of 100 maps to 120; when mirrored in a
            // 1080-wide view it maps to 960.
            left = (view.mirrored) ? view.getWidth() - (left * view.scale - view.offsetX) : left * view.scale - view.offsetX;

            float right = outlineRect.right;
            right = (view.mirrored) ? view.getWidth() - (right * view.scale - view.offsetX) : right * view.scale - view.offsetX;

            // Mirroring swaps which edge is smaller, so min and max keep left at or below right.
            outlineRect.left = Math.min(left, right);
            outlineRect.right = Math.max(left, right);
            // Only the horizontal axis is mirrored; y always uses scale and offsetY.
            outlineRect.top = outlineRect.top * view.scale - view.offsetY;
            outlineRect.bottom = outlineRect.bottom * view.scale - view.offsetY;

            // A corner radius of zero or less draws a plain rectangle.
            if ( 0f < view.cornerRadius ) {
                canvas.drawRoundRect(outlineRect, view.cornerRadius, view.cornerRadius, paint);
            } else {
                canvas.drawRect(outlineRect, paint);
            }
        }
    }

    /**
     * View laid over the preview that draws the graphics list, recomputing the image-to-view
     * mapping in onDraw whenever the source size changes.
     */
    public static class OverlayView extends View {
        /**
         * Guards graphics, the source size, mirrored and matrixDirty; onDraw holds it for the
         * whole draw.
         */
        public final Object lock = new Object();
        public final ArrayList<OverlayGraphic> graphics = new ArrayList<>();
        public final int color;
        public final float cornerRadius;

        public final Matrix matrix = new Matrix();
        public float scale = 1f;
        public float offsetX;
        public float offsetY;

        public int sourceWidth;
        public int sourceHeight;
        public boolean mirrored;
        public boolean matrixDirty = true;

        public OverlayView(Context owner, int color, float cornerRadius) {
            super(owner);

            this.color = color;
            this.cornerRadius = cornerRadius;

            addOnLayoutChangeListener(new OverlayLayoutListener(this));
        }

        public final void addGraphic(OverlayGraphic graphic) {
            synchronized ( lock ) {
                graphics.add(graphic);
            }
        }

        public final void clearGraphics() {
            synchronized ( lock ) {
                graphics.clear();
            }

            // The redraw is posted outside the lock and may be requested from any thread.
            postInvalidate();
        }

        public final void setSourceSize(int width, int height) {
            synchronized ( lock ) {
                sourceWidth = width;
                sourceHeight = height;
                // Called for every analysed frame; mirrored is reset to false and the mapping is
                // marked for recomputation on the next draw.
                mirrored = false;
                matrixDirty = true;
            }

            postInvalidate();
        }

        /**
         * Runs inside onDraw's lock. While the source size is still zero, matrixDirty stays set
         * and the previous scale and offsets (initially 1 and 0) remain in use.
         */
        public final void updateMatrix() {
            if ( matrixDirty ) {
                if ( 0 < sourceWidth ) {
                    if ( 0 < sourceHeight ) {
                        float viewAspectRatio = getWidth() / (float) getHeight();
                        float imageAspectRatio = sourceWidth / (float) sourceHeight;

                        offsetX = offsetY = 0f;

                        // For a 1080x1920 view (ratio 0.5625) and a 480x640 source (ratio 0.75),
                        // the else branch runs: scale = 1920/640 = 3 and offsetX = (1920*0.75 -
                        // 1080)/2 = 180.
                        if (viewAspectRatio > imageAspectRatio) {
                            // The image needs to be vertically cropped to be displayed in the view.
                            scale = getWidth() / (float) sourceWidth;
                            offsetY = (getWidth() / imageAspectRatio - getHeight()) / 2f;
                        } else {
                            // The image needs to be horizontally cropped to be displayed in the view.
                            scale = getHeight() / (float) sourceHeight;
                            offsetX = (getHeight() * imageAspectRatio - getWidth()) / 2f;
                        }

                        matrix.reset();
                        matrix.setScale(scale, scale);
                        matrix.postTranslate(-offsetX, -offsetY);

                        if (mirrored) {
                            matrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
                        }

                        matrixDirty = false;
                    }
                }
            }
        }

        @Override
        public final void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // Holding the lock keeps frame callbacks from changing the source size or the list in
            // the middle of a draw.
            synchronized ( lock ) {
                updateMatrix();

                for ( OverlayGraphic graphic : graphics ) {
                    graphic.draw(canvas);
                }
            }
        }
    }

}
