// Stand-in for the data transport library's transport context; declared only: no job here reaches it.
package transport;

public interface TransportContext {
    String getBackendName();

    Object getPriority();

    byte[] getExtras();
}
