// Stand-in for a camera library's internal camera; declared only: no job here reaches it.
package camera;

public interface CameraInternal {
    interface CameraInfo {
        Integer getLensFacing();
    }

    ListenerRegistry listeners();

    CameraInfo cameraInfo();
}
