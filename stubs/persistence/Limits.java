// Stand-in for the data transport library's event store limits; declared only: no job here reaches it.
package persistence;

public abstract class Limits {
    public static Limits DEFAULT;
    public long maxStorageSizeInBytes;

    public abstract long getMaxStorageSizeInBytes();

    public abstract int getMaxBlobByteSizePerRow();
}
