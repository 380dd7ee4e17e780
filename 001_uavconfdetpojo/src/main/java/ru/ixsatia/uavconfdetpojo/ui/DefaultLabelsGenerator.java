/*
 * Chooses evenly spaced axis label values in a data range so that the labels fit a pixel range.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.ArrayList;
import java.util.List;

public class DefaultLabelsGenerator implements LabelsGenerator {
    private double startMul;
    private double[] scaleMuls;

    public DefaultLabelsGenerator() {
        // With the defaults, the step starts at 1 and the multipliers 2 and 5 alternate, giving
        // steps 1, 2, 10, 20, 100 and so on.
        this(1, new double[]{2, 5});
    }
    
    public DefaultLabelsGenerator(double startMul, double[] scaleMuls) {
        this.startMul = startMul;
        this.scaleMuls = scaleMuls;
    }

    public double[] getLabels(Range curRange, Range rangeTo, double strSize, Range.TransformCoefs scaleCoefs) {
        double min = curRange.getMin();
        double span = curRange.getMax() - min;
        double curMul = this.startMul;
        int curScaleMulIdx = 0;
        // grow the label step until the labels fit into the target range
        while (span / curMul * strSize >= rangeTo.getRange()) {
            // Example: a span of 100, a label size of 20 and a 400-pixel target. Step 1 needs 2000
            // pixels, step 2 needs 1000, and step 10 needs 200, so the loop stops at 10.
            curMul *= this.scaleMuls[curScaleMulIdx++ % this.scaleMuls.length];
        }
        // Rounds min up to the next multiple of the step: 7 with step 5 becomes 10, -7 becomes -5,
        // and an exact multiple stays.
        min = (min % curMul != 0) ? (min + (min > 0 ? curMul : 0) - min % curMul) : min;
        List<Double> list = new ArrayList<>();
        int k = 0;
        // Labels run from the rounded start in whole steps up to and including the range max.
        while (min + k * curMul <= curRange.getMax()) {
            double label = min + (k++) * curMul;
            double trLabel = scaleCoefs.transformCoord(label);
            if (rangeTo.getMin() <= trLabel || trLabel <= rangeTo.getMax()) {
                list.add(label);
            }
        }
        return list.stream().mapToDouble(Double::doubleValue).toArray();
    }
    public void setStartMul(double mul) {
        startMul = mul;
    }

    public void setScaleMuls(double[] muls) {
        scaleMuls = muls;
    }

}
