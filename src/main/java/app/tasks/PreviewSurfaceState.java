/*
 * Adds a Surface completer and a rotation, kept within 0 to 359 by MultiTask, to the base surface
 * state.
 */
package app.tasks;

import android.view.Surface;

import futures.TaskCompleter;

import camera.BaseSurfaceState;

public final class PreviewSurfaceState extends BaseSurfaceState {
    public static final int DEFAULT_MODE = 0;
    public TaskCompleter.Completer<Surface> surfaceCompleter;
    public int rotationDegrees;
}
