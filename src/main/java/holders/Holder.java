/*
 * Three untyped mutable slots; users cast each slot back to what they stored.
 */
package holders;

public final class Holder {
    public Object first;
    public Object second;
    public Object third;
}
