/*
 * Stand-in for ByteX's CommonPlugin (not served by any registry): the base of one transform
 * plug-in. Applied to an app project, it adds the plug-in's extension (its first type argument)
 * and makes its context; in each class transform the framework calls beforeTraverse, traverse for
 * every class, afterTraverse, then transform for every class and afterTransform.
 */
package com.ss.android.ugc.bytex.common;

import com.android.build.gradle.AppExtension;
import com.ss.android.ugc.bytex.common.visitor.ClassVisitorChain;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

import java.lang.reflect.ParameterizedType;

public abstract class CommonPlugin<E extends BaseExtension, X extends BaseContext<E>> implements Plugin<Project> {
    protected X context;

    @Override
    @SuppressWarnings("unchecked")
    public void apply(Project project) {
        AppExtension android = project.getExtensions().getByType(AppExtension.class);
        Class<E> type = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        E extension;
        try {
            extension = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        project.getExtensions().add(extension.getName(), extension);
        context = getContext(project, android, extension);
    }

    protected abstract X getContext(Project project, AppExtension android, E extension);

    public void beforeTraverse() {
    }

    /** Connects the visitors that read one class (its path relative to the classes' root). */
    public abstract void traverse(String relativePath, ClassVisitorChain chain);

    public void afterTraverse() {
    }

    /** Connects the visitors that rewrite one class; false leaves the class as it is. */
    public abstract boolean transform(String relativePath, ClassVisitorChain chain);

    public void afterTransform() {
    }
}
