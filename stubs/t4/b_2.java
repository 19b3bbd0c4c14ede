// Stand-in for ML Kit's barcode scanner options (shrunk to t4.b_2): the default, every format.
package t4;

public final class b_2 {
}
