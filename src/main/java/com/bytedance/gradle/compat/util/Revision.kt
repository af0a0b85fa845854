/*
 * Short alias for the Android repository Revision type.
 */
package com.bytedance.gradle.compat.util

typealias Revision = com.android.repository.Revision
