// Stand-in for ML Kit's barcode: a code that zxing read, with ML Kit's format flag and the box around
// the points zxing located (a QR code's finder patterns, the ends of a linear code's row).
package barcodes;

import android.graphics.Rect;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public final class DetectedBarcode {
    public static final class Source {
        public final Result result;

        Source(Result result) {
            this.result = result;
        }

        public String getRawValue() {
            return result.getText();
        }

        public int getFormat() {
            switch (result.getBarcodeFormat()) {
                case CODE_128: return 1;
                case CODE_39: return 2;
                case CODE_93: return 4;
                case CODABAR: return 8;
                case DATA_MATRIX: return 16;
                case EAN_13: return 32;
                case EAN_8: return 64;
                case ITF: return 128;
                case QR_CODE: return 256;
                case UPC_A: return 512;
                case UPC_E: return 1024;
                case PDF_417: return 2048;
                case AZTEC: return 4096;
                default: return -1;
            }
        }
    }

    public final Source source;
    public final Rect boundingBox = new Rect();

    public DetectedBarcode(Result result) {
        source = new Source(result);
        ResultPoint[] points = result.getResultPoints();
        boundingBox.set((int) points[0].getX(), (int) points[0].getY(), (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint point : points) boundingBox.union((int) point.getX(), (int) point.getY());
    }
}
