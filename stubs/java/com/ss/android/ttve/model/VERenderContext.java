package com.ss.android.ttve.model;

/**
 * Stands in for the video engine's render context (not served): the GL context a recorder renders
 * with.
 */
public class VERenderContext {
}
