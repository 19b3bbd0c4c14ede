// Stand-in for a camera library's capture session; declared only: no job here reaches it.
package camera;

import java.util.concurrent.Executor;

import preview.CaptureListener;

public interface CaptureSession {
    void addCallback(Executor executor, CaptureListener listener);
}
