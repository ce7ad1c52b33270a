package com.calvimex.common.ormlite.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read by reflection while the program runs, so retention must stay RUNTIME; it applies to classes
 * only.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseTable {
	String tableName() default "";
	Class<?> daoClass() default Void.class;
}
