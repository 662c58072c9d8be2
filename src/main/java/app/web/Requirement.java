/*
 * Three ordered levels, None, Optional and Required; ordinal() runs from 0 to 2 in that order.
 */
package app.web;

public enum Requirement {
    None,
    Optional,
    Required;

    Requirement() {
    }
}
