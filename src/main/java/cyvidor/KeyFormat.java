/*
 * Defines two enum values, raw and cert, whose names are written in lower case.
 */
package cyvidor;

public enum KeyFormat {
    raw,
    cert
}
