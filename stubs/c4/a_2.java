// Stand-in for the instance-id provider that the messaging library may be given (shrunk to
// c4.a_2); none is given here.
package c4;

import o3.i_2;

public interface a_2 {
    /** The token. */
    i_2<String> b();
}
