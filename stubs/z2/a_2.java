// Stand-in for shrunk library statics (z2.a_2): y makes ML Kit's barcode scanner, l checks an
// argument, v is the direct executor.
package z2;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import java.util.concurrent.Executor;

public final class a_2 {
    public static BarcodeScannerImpl y(t4.b_2 options) {
        return new BarcodeScannerImpl();
    }

    public static void l(String message, boolean condition) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static Executor v() {
        return Runnable::run;
    }
}
