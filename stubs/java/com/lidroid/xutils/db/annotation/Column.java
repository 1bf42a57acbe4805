// Stand-in for xUtils 2's @Column: marks a field DbUtils stores, in the column of this name.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * column() has no default here, while in xUtils it defaults to empty and the field name becomes
 * the column name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column();
}
