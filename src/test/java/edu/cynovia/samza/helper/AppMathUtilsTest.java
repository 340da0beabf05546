/*
 * Checks the formulas and the half-up rounding of the statistics helper against exact values,
 * using a zero delta because every result is rounded to a fixed number of places.
 */
package edu.cynovia.samza.helper;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * The rules of the statistics that decide a group's behavior.
 */
public class AppMathUtilsTest {

    /**
     * Mean, population variance around the given mean, square root, each rounded half up to the given places
     */
    @Test
    public void statisticsFollowTheirRules() {
        List<Double> values = List.of(0.2, 0.4, 0.6);

        // Mean, rounded half up to the given places
        assertEquals(0.4, AppMathUtils.average(values, 6), 0);
        // Half up at the sixth place: 0.0000005 rounds away from zero to 0.000001.
        assertEquals(0.000001, AppMathUtils.average(List.of(0.0000005), 6), 0);
        // With scale 0, the mean 2.5 rounds up to 3.0 rather than to the even 2.0.
        assertEquals(3.0, AppMathUtils.average(List.of(2.0, 3.0), 0), 0);

        // Population variance: divided by the count, around the mean that is passed in
        assertEquals(0.026667, AppMathUtils.variance(values, 0.4, 6), 0);
        // The passed mean 0.0 is used, not the true mean 2.0: (1 + 9) / 2 = 5.0.
        assertEquals(5.0, AppMathUtils.variance(List.of(1.0, 3.0), 0.0, 6), 0);
        // A single value equal to its mean has zero variance.
        assertEquals(0.0, AppMathUtils.variance(List.of(0.7), 0.7, 6), 0);

        // Standard deviation: the square root of the variance
        assertEquals(0.1633, AppMathUtils.standardDeviation(0.026667, 6), 0);
        // The square root of 2, 1.41421..., is kept to three places.
        assertEquals(1.414, AppMathUtils.standardDeviation(2.0, 3), 0);
    }
}
