/*
 * Stand-in for the library's base structure inventory (plain): only its class name is used, to
 * register the inventory's .dbf file name.
 */
package hec.fda.model;

public class BaseInventory
{
}
