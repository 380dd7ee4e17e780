/*
 * Contract for computing an axis's label values from ranges, a minimum interval and transform
 * coefficients.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public interface LabelsGenerator {
	
	public double[] getLabels(Range rangeX, Range rangeY, double minInterval, Range.TransformCoefs coefs);
	
}
