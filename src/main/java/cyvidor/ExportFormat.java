/*
 * Enumerates the export formats json, csv and noop.
 */
package cyvidor;

public enum ExportFormat {
    json,
    csv,
    noop
}
