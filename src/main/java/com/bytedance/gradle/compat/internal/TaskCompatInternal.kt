/*
 * Internal task compat type that adds nothing to TaskCompat.
 */
package com.bytedance.gradle.compat.internal

import com.bytedance.gradle.compat.TaskCompat

interface TaskCompatInternal : TaskCompat
