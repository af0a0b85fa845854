/*
 * Holds one bracketed string constant, named as a folder marker.
 */
package cyvidor;

public final class FolderMarker {
    public static final String FOLDER_MARKER = "[FOLDER]";
}
