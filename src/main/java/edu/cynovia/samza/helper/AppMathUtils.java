/*
 * Computes the mean, population variance and standard deviation of a list of doubles. Each result
 * is rounded half up through BigDecimal to the requested number of decimal places. The methods are
 * chained by the caller: variance uses whatever mean it is given, which may already be rounded,
 * and standardDeviation works from a variance rather than the values, so each step rounds again. A
 * NaN from an empty list or a negative variance makes the rounding throw.
 */
package edu.cynovia.samza.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Statistics of the values of a group of records, each rounded half up to a number of decimal places.
 */
public final class AppMathUtils {

    /**
     * Only static methods here.
     */
    private AppMathUtils() {
    }

    /**
     * Compute the mean of the values
     *
     * @param values the values
     * @param scale  the number of decimal places of the result
     * @return the mean, rounded
     */
    public static Double average(List<Double> values, int scale) {
        // Sum the values, then divide by their count
        double sum = values.stream().mapToDouble(Double::doubleValue).sum();
        // An empty list divides 0.0 by 0, giving NaN, which BigDecimal.valueOf rejects with a
        // NumberFormatException. For 0.2, 0.4 and 0.6 the sum is about 1.2 and the mean rounds to
        // 0.4.
        return round(sum / values.size(), scale);
    }

    /**
     * Compute the population variance of the values around the given mean
     *
     * @param values the values
     * @param mean   the mean of the values
     * @param scale  the number of decimal places of the result
     * @return the sum of the squared differences to the mean divided by the count, rounded
     */
    public static Double variance(List<Double> values, Double mean, int scale) {
        // Sum the squared differences to the mean, then divide by the count
        double sum = values.stream().mapToDouble(value -> (value - mean) * (value - mean)).sum();
        // The mean is used as given. For 1.0 and 3.0 around 0.0, the squares 1 and 9 sum to 10,
        // and 10 / 2 gives 5.0. Around their true mean of 2.0 the result would be 1.0.
        return round(sum / values.size(), scale);
    }

    /**
     * Compute the standard deviation from the variance
     *
     * @param variance the variance
     * @param scale    the number of decimal places of the result
     * @return the square root of the variance, rounded
     */
    public static Double standardDeviation(Double variance, int scale) {
        // The standard deviation is the square root of the variance
        return round(Math.sqrt(variance), scale);
    }

    /**
     * Round a value half up
     *
     * @param value the value to round
     * @param scale the number of decimal places to keep
     * @return the rounded value
     */
    private static Double round(double value, int scale) {
        // BigDecimal.valueOf rounds the shortest decimal form of the double, so 0.0000005 gives 0.000001
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
