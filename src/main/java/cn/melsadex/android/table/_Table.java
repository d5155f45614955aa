/*
 * Runtime annotation for a class that carries a table name, read by reflection.
 */
package cn.melsadex.android.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface _Table {

    public String table();

}
