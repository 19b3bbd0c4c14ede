// Stand-in for the messaging library's listener of the app's data-collection default (shrunk to
// j4.r_2); that default never changes here, so none is made.
package j4;

public final class r_2 {
}
