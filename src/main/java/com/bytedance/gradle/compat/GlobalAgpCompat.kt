/*
 * Keeps the process-wide compat proxy and the object factory it provides. JvmName places these
 * members in the class AgpEngineKt for Java callers. The internal view is a cast and succeeds
 * because the proxy also implements AdvanceAgpCompatInternal.
 */
@file:JvmName("AgpEngineKt")

package com.bytedance.gradle.compat

import com.bytedance.gradle.compat.base.ObjectFactory
import com.bytedance.gradle.compat.base.PrivateAgpCompat
import com.bytedance.gradle.compat.internal.AdvanceAgpCompatInternal

val globalAgpCompat: PrivateAgpCompat by lazy(LazyThreadSafetyMode.NONE) { DynamicAgpCompat.load() }
val globalObjectFactory: ObjectFactory by lazy(LazyThreadSafetyMode.NONE) { globalAgpCompat.objectFactory }
val globalAgpCompatInternalInternal get() = globalAgpCompat as AdvanceAgpCompatInternal
