package callbacks;

/**
 * Receives a computed value with its element, e.g. an update requirement with the latest version.
 */
public interface ValueUpdater {
    Object accept(Object value, Object element);
}
