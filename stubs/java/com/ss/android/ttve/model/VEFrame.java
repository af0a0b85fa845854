package com.ss.android.ttve.model;

/**
 * Stands in for the video engine's frame model (not served): a frame and its pixel formats.
 */
public class VEFrame {
    public enum ETEPixelFormat {
        TEPixFmt_OpenGL_RGBA8, TEPixFmt_YUV420P, TEPixFmt_NV21
    }
}
