/*
 * Class annotation kept at runtime that holds optional config arguments, empty by default, and a
 * required list of files.
 */
package com.drarator.aurora.testframework.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AuroraTests {
	String[] config() default {};
	String[] files();
}
