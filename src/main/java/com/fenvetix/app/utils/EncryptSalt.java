/*
 * Guice binding annotation that marks where the encryption salt string is injected, as in
 * DefaultEncryptor's constructor.
 */
package com.fenvetix.app.utils;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface EncryptSalt {

}
