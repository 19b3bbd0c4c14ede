// Stand-in for the data transport library's encoded payload; declared only: no job here reaches it.
package transport;

import encoding.PayloadEncoding;

public final class EncodedData {
    public PayloadEncoding encoding;
    public byte[] bytes;

    public EncodedData(PayloadEncoding encoding, byte[] bytes) {
    }
}
