// Stand-in for a camera library's texture-view preview; declared only: no job here reaches it.
package preview;

import android.graphics.SurfaceTexture;

import androidx.camera.core.SurfaceRequest;

public abstract class TextureImpl implements Controller {
    public SurfaceRequest request;
    public SurfaceTexture surfaceHolder;
    public Controller.Callback callback;
}
