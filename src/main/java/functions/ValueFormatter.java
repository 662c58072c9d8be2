/*
 * Single-method callback mapping a selected value to a formatted result.
 */
package functions;

public interface ValueFormatter {
    Object format(Object selected);
}
