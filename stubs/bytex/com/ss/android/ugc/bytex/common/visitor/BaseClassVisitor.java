/*
 * Stand-in for ByteX's BaseClassVisitor (not served by any registry): an ASM ClassVisitor that the
 * framework links into its chain of visitors; made without a delegate, it is linked later with
 * setNext.
 */
package com.ss.android.ugc.bytex.common.visitor;

import com.ss.android.ugc.bytex.common.Constants;

import org.objectweb.asm.ClassVisitor;

public class BaseClassVisitor extends ClassVisitor {

    public BaseClassVisitor() {
        super(Constants.ASM_API);
    }

    public BaseClassVisitor(ClassVisitor cv) {
        super(Constants.ASM_API, cv);
    }

    public void setNext(ClassVisitor next) {
        this.cv = next;
    }

    public ClassVisitor getNext() {
        return cv;
    }
}
