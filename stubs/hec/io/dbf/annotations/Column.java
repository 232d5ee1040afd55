/*
 * Replacement for the DBF library's column annotation (working): marks a field of a DBF row object
 * as a column of its .dbf file; DBFMappingClass.createMappingClass reads it.
 */
package hec.io.dbf.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
    /** Column name in the .dbf file (at most 10 characters). */
    String name();

    /** dBase type: 'C' text, 'N' number. */
    char fieldType();

    int fieldSize();

    int numDecimal();

    boolean allowNull();
}
