/*
 * Models a waveform whose period changes linearly between sorted control points over the range 0
 * to 1. addPoint keeps positions and periods as parallel arrays in position order. valueAt
 * interpolates the period at x, and integralAt integrates it from the lower point to get a phase
 * in cycles. waveformAt turns that phase into the shape selected by mode.
 */
package unnamed;

import java.util.Arrays;

public final class PiecewiseCurve {
    /**
     * Offsets that integralAt adds per segment. addPoint replaces this array with zeros of the new
     * length.
     */
    public double[] slopes;
    /**
     * Selects the shape in waveformAt; any value outside 1 to 6 gives a sine.
     */
    public int mode;
    public float[] periods = new float[0];
    public double[] positions = new double[0];

    /**
     * Binary search finds the insertion slot, and a position already present puts the new point
     * just before it. Both arrays grow by one and their tails shift right. Adding 0.5 with period
     * 4 to positions [0, 1] and periods [2, 2] gives [0, 0.5, 1] and [2, 4, 2].
     */
    public final void addPoint(double position, float period) {
        int newLength = this.periods.length + 1;
        int index = Arrays.binarySearch(this.positions, position);
        if (index < 0) {
            index = -index - 1;
        }

        this.positions = Arrays.copyOf(this.positions, newLength);
        this.periods = Arrays.copyOf(this.periods, newLength);
        this.slopes = new double[newLength];
        double[] sorted = this.positions;
        System.arraycopy(sorted, index, sorted, index + 1, newLength - index - 1);
        System.arraycopy(this.periods, index, this.periods, index + 1, newLength - index - 1);
        this.positions[index] = position;
        this.periods[index] = period;
    }

    /**
     * Integrates the period line a + s·t from the lower point l to x, giving a(x − l) + s(x² −
     * l²)/2 plus slopes[lower]. With positions [0, 1], periods [2, 2] and zero slopes, x = 0.25
     * yields 0.5 cycles.
     */
    public final double integralAt(double x) {
        if (x < 0.0) {
            x = 0.0;
        } else if (x > 1.0) {
            x = 1.0;
        }

        int index = Arrays.binarySearch(this.positions, x);
        // An exact hit on a stored position short-circuits: the first position returns 0 and any
        // later one returns 1.
        if (index > 0) {
            return 1.0;
        } else if (index == 0) {
            return 0.0;
        } else {
            int upper = -index - 1;
            int lower = upper - 1;
            float upperPeriod = this.periods[upper];
            float lowerPeriod = this.periods[lower];
            double upperPosition = this.positions[upper];
            double lowerPosition = this.positions[lower];
            double slope = (upperPeriod - lowerPeriod) / (upperPosition - lowerPosition);
            return (x * x - lowerPosition * lowerPosition) * slope / 2.0
                    + ((x - lowerPosition) * (lowerPeriod - slope * lowerPosition) + this.slopes[lower]);
        }
    }

    /**
     * Clamping into 0.00001..0.999999 keeps x off the end points; the period is then read off the
     * line between the neighbouring points. Positions [0, 1] with periods [2, 4] give 3 at x =
     * 0.5.
     */
    public final double valueAt(double x) {
        double clamped;
        if (x <= 0.0) {
            clamped = 1.0E-5;
        } else {
            clamped = x;
            if (x >= 1.0) {
                clamped = 0.999999;
            }
        }

        double result;
        int index = Arrays.binarySearch(this.positions, clamped);
        if (index > 0) {
            result = 0.0;
        } else if (index == 0) {
            result = 0.0;
        } else {
            int upper = -index - 1;
            float upperPeriod = this.periods[upper];
            float lowerPeriod = this.periods[upper - 1];
            double upperPosition = this.positions[upper];
            double lowerPosition = this.positions[upper - 1];
            double slope = (upperPeriod - lowerPeriod) / (upperPosition - lowerPosition);
            result = lowerPeriod - slope * lowerPosition + clamped * slope;
        }

        return result;
    }

    /**
     * Each case uses the phase in cycles. Case 1 is a square wave, +1 in the first half of a cycle
     * and −1 in the second. Case 2 is a triangle rising from 0 at phase 0 to 1 at 0.25. Case 3 is
     * a sawtooth giving 0.5 at phase 0.25, and case 4 its mirror, giving −0.5. Case 5 is a cosine.
     * Case 6 gives 0 at phases 0 and 0.5 and 1 at 0.25.
     */
    public final double waveformAt(double x) {
        double offset;
        switch (this.mode) {
            case 1:
                return Math.signum(0.5 - this.integralAt(x) % 1.0);
            case 2:
                offset = Math.abs((this.integralAt(x) * 4.0 + 1.0) % 4.0 - 2.0);
                return 1.0 - offset;
            case 3:
                return (this.integralAt(x) * 2.0 + 1.0) % 2.0 - 1.0;
            case 4:
                offset = (this.integralAt(x) * 2.0 + 1.0) % 2.0;
                return 1.0 - offset;
            case 5:
                return Math.cos(this.integralAt(x) * 2.0 * 3.141592653589793);
            case 6:
                offset = 1.0 - Math.abs(this.integralAt(x) * 4.0 % 4.0 - 2.0);
                return 1.0 - offset * offset;
            default:
                return Math.sin(this.integralAt(x) * 2.0 * 3.141592653589793);
        }
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringUtils.newBuilder("pos =");
        builder.append(Arrays.toString(this.positions));
        builder.append(" period=");
        builder.append(Arrays.toString(this.periods));
        return builder.toString();
    }
}
