/*
 * Stand-in for ByteX's Constants (the bytecode-transform framework that build plug-ins run on;
 * not served by any registry): the ASM API level the framework's visitors are built with.
 */
package com.ss.android.ugc.bytex.common;

import org.objectweb.asm.Opcodes;

public final class Constants {
    public static final int ASM_API = Opcodes.ASM9;

    private Constants() {
    }
}
