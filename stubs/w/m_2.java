// Stand-in for CameraX's camera filter (shrunk to w.m_2).
package w;

public interface m_2 {
}
