// Stand-in for a camera library's capture result listener; declared only: no job here reaches it.
package preview;

import base.CameraConfig;

import futures.TaskCompleter;

public final class CaptureListener {
    public CaptureListener(TaskCompleter.Completer completer, CameraConfig config) {
    }
}
