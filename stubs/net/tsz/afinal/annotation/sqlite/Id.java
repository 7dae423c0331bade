// Stand-in for afinal's net.tsz.afinal.annotation.sqlite.Id: the primary key field of an entity.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
	/** Column name; the field's name when empty. */
	String column() default "";
}
