/*
 * Marks a class that anonymous users may open; AnonymousUtil reads it at runtime.
 */
package com.edmodo.androidlibrary.anonymous;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnonymousAvailable {
}
