/*
 * Marker annotation kept at run time so that reflection can detect it.
 */
package cyvidor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeOnly {
}
