/*
 * Lists five states a file can have with respect to creation, change and deletion.
 */
package cyvidor;

public enum FileChangeState {
    NOT_CREATED,
    CREATED,
    MODIFIED,
    DELETED,
    UNCHANGED
}
