// Stand-in for CameraX's lens facing filter (shrunk to y.x0_2).
package y;

public final class x0_2 implements w.m_2 {
    public final int lensFacing;

    public x0_2(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
