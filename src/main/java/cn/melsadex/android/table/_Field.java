/*
 * Runtime annotation for fields or types that carries a column name, read by reflection.
 */
package cn.melsadex.android.table;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface _Field {

    public String field();

}
