/*
 * Replacement for the desktop framework's constants helper (working): tells real values from the
 * "undefined" markers.
 */
package rma.util;

public class RMAConst
{
    /**
     * A value is valid unless it is NaN, infinite, or one of the undefined markers: -Float.MAX_VALUE
     * (the DSS missing value) and Integer.MIN_VALUE (the int marker, also as a float, which is the
     * start value of FiaRealizationOutput.getTotalLol).
     */
    public static boolean isValidValue(double value)
    {
        return !Double.isNaN(value) && !Double.isInfinite(value)
            && value != -Float.MAX_VALUE && value != Integer.MIN_VALUE;
    }
}
