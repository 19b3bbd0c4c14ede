// Stand-in for a camera library's id-switched callback (shrunk to q.f0_2): as a resolver (id 6) it
// readies the camera provider; as an analyzer (id 14) it hands each frame to Barcode.analyzeImage.
package q;

import androidx.camera.core.e_2;
import androidx.camera.core.j_2;

import capture.ImageFrame;

import detection.CodeScanner;

import jp.co.gallarix.hybridapp.appbase.api.barcode.Barcode;

public final class f0_2 implements m0.b_2.Resolver, e_2.Analyzer {
    public final Object first;
    public final int id;
    public final Object second;

    public f0_2(Object first, int id, Object second) {
        this.first = first;
        this.id = id;
        this.second = second;
    }

    @Override
    public void attach(m0.b_2.d completer) {
        // The stand-in camera needs no set-up: the provider is ready with its configuration.
        completer.complete(second);
    }

    @Override
    public void analyze(j_2 image) {
        Barcode.analyzeImage((Barcode) first, (CodeScanner) second, (ImageFrame) image);
    }
}
