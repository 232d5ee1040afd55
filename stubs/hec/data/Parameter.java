/*
 * Stand-in for the library's data parameters (plain): the parameter ids the variables use.
 */
package hec.data;

public class Parameter
{
    public static final int PARAMID_AREA = 1;
    public static final int PARAMID_COUNT = 2;
    public static final int PARAMID_CURENCY = 3;
}
