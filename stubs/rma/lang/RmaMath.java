/*
 * Replacement for the desktop framework's math helpers (working).
 */
package rma.lang;

public class RmaMath
{
    /**
     * True when the two values differ by no more than the tolerance (equal infinities count as
     * equal).
     */
    public static boolean equals(double a, double b, double tolerance)
    {
        return a == b || Math.abs(a - b) <= tolerance;
    }
}
