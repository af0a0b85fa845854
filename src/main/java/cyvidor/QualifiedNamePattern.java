/*
 * Regex for dotted names; for "a.b.C", group 2 captures "C".
 */
package cyvidor;

public final class QualifiedNamePattern {
    public static final String PATTERN = "(\\w+\\.)*(\\w+)";
}
