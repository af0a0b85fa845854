/*
 * Abstract base for AgpCompatExtension implementations; it adds no members of its own.
 */
package com.bytedance.gradle.compat.base

import com.bytedance.gradle.compat.extension.AgpCompatExtension

abstract class AbsAgpCompatExtension : AgpCompatExtension
