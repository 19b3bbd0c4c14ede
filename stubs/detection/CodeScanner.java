// Stand-in for ML Kit's barcode scanner interface.
package detection;

import barcodes.DetectedBarcode;

import imaging.VisionImage;

import java.util.List;

import tasks.ResultFuture;

public interface CodeScanner {
    ResultFuture<List<DetectedBarcode>> process(VisionImage image);
}
