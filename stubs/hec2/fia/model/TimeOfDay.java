/*
 * Stand-in for the application's times of day of the life loss results (plain).
 */
package hec2.fia.model;

public enum TimeOfDay
{
    TWO_AM,
    TWO_PM
}
