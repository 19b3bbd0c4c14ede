// Stand-in for a camera library's camera configuration; declared only: no job here reaches it.
package base;

public interface CameraConfig {
}
