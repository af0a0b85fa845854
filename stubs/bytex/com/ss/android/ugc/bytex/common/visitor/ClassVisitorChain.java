/*
 * Stand-in for ByteX's ClassVisitorChain (not served by any registry): the visitors that plug-ins
 * connect for one class, run in the order connected, into a class writer.
 */
package com.ss.android.ugc.bytex.common.visitor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

import java.util.ArrayList;
import java.util.List;

public class ClassVisitorChain {
    private final List<BaseClassVisitor> visitors = new ArrayList<>();

    public void connect(BaseClassVisitor visitor) {
        visitors.add(visitor);
    }

    /** Runs the class through the connected visitors and returns the class as written. */
    public byte[] accept(byte[] classBytes, int writerFlags) {
        ClassWriter writer = new ClassWriter(writerFlags);
        ClassVisitor next = writer;
        for (int i = visitors.size() - 1; i >= 0; i--) {
            visitors.get(i).setNext(next);
            next = visitors.get(i);
        }
        new ClassReader(classBytes).accept(next, 0);
        return writer.toByteArray();
    }
}
