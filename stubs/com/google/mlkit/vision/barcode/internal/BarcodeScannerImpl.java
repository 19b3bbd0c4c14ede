// Stand-in for ML Kit's barcode scanner: hands the frame on to zxing's readers and reports each code
// they find.
package com.google.mlkit.vision.barcode.internal;

import barcodes.DetectedBarcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import detection.CodeScanner;

import imaging.VisionImage;

import java.util.ArrayList;
import java.util.List;

import tasks.ResultFuture;

public final class BarcodeScannerImpl implements CodeScanner {
    @Override
    public ResultFuture<List<DetectedBarcode>> process(VisionImage image) {
        List<DetectedBarcode> found = new ArrayList<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(image.source));
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap)) {
                found.add(new DetectedBarcode(result));
            }
        } catch (NotFoundException none) {
            // A frame without a code: an empty list.
        } catch (RuntimeException e) {
            return new ResultFuture<>(null, e);
        }
        return new ResultFuture<>(found, null);
    }
}
