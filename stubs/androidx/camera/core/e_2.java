// Stand-in for CameraX's image analysis use case (shrunk to e_2). The camera is a device: while bound,
// the analysis reads a frame from the image file that the system property "camera.frame" names, each
// time that file changes, and hands it to the analyzer on its executor once the last frame is closed.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import capture.ImageFrame;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class e_2 {
    public interface Analyzer {
        void analyze(j_2 image);
    }

    /** The analysis's builder. */
    public static final class c_2 {
        public final y.b1_2 a = new y.b1_2();

        public e_2 e() {
            return new e_2();
        }
    }

    public static final String FRAME_SETTING = "camera.frame";

    public Executor executor;
    public Analyzer analyzer;
    private ScheduledExecutorService camera;
    private String lastFrame;
    private volatile boolean frameOpen;

    public void z(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public synchronized void start() {
        camera = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "camera");
            thread.setDaemon(true);
            return thread;
        });
        camera.scheduleWithFixedDelay(this::takeFrame, 0, 20, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (camera != null) camera.shutdownNow();
        camera = null;
    }

    private void takeFrame() {
        String path = System.getProperty(FRAME_SETTING);
        if (path == null || frameOpen || analyzer == null) return;
        String frame = path + '@' + new File(path).lastModified();
        if (frame.equals(lastFrame)) return;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return;
        lastFrame = frame;
        frameOpen = true;
        ImageFrame image = new ImageFrame(bitmap, () -> frameOpen = false);
        executor.execute(() -> analyzer.analyze(image));
    }
}
