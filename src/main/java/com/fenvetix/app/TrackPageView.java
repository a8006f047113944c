/*
 * Annotation kept at runtime on types that carries page-view tracking settings: two tracking flags
 * that default to on, a value, a page list and a page name for each flag.
 */
package com.fenvetix.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackPageView {
   boolean flurry() default true;
   boolean omniture() default true;
   String value() default "";
   String[] pages() default{};
   String flurryPage() default "";
   String omniturePage() default "";
}
