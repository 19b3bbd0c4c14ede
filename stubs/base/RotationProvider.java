// Stand-in for a camera library's rotation source; declared only: no job here reaches it.
package base;

public interface RotationProvider {
    default int getRotation() {
        throw new UnsupportedOperationException();
    }
}
