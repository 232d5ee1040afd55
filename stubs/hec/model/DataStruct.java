/*
 * Replacement for the DBF library's row type (working): an object that a data storage holds as one
 * row of its .dbf file.
 */
package hec.model;

public interface DataStruct
{
}
