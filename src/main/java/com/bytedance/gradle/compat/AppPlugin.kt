/*
 * An AndroidPlugin with no members of its own, typed apart.
 */
package com.bytedance.gradle.compat

interface AppPlugin : AndroidPlugin
