/*
 * Holds a closed interval of doubles together with a minimum interval used as the cell width, plus
 * the linear scale-and-shift transform that maps one range onto another.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public class Range{
	
	public static class TransformCoefs{
		public double
			scale,
			shift;
		public TransformCoefs(double scale, double shift) {
			this.scale = scale;
			this.shift = shift;
		}
		
		public TransformCoefs(TransformCoefs o) {
			this.scale = o.scale;
			this.shift = o.shift;
		}
		
		public double transformCoord(double coord) {
			return coord * scale + shift;
		}
		
		/**
		 * Undoes transformCoord; a zero scale gives an infinite or NaN result.
		 */
		public double transformCoordBack(double coord) {
			return (coord - shift) / scale;
		}
		
		/**
		 * Adds minInterv to the source width so the last cell still fits; from 0..9 with minInterv
		 * 1 onto 0..100, the scale is 10 and the shift 0, so 9 maps to 90 and its cell ends at
		 * 100.
		 */
		public static TransformCoefs getCoefs(Range rangeFrom, Range rangeTo) {
			final double scale = rangeTo.getRange() / (rangeFrom.getRange() + rangeFrom.minInterv);
			return new TransformCoefs(scale,  rangeTo.getMin() - rangeFrom.getMin() * scale);
		}
		
		public static TransformCoefs getEmpty() {
			return new TransformCoefs(1, 0);
		}
	}
	
	private double
		min,
		max;
	private double minInterv = 1;
	
	public Range(double min, double max) {
		this.min = min;
		this.max = max;
	}
	
	public Range(Range o) {
		this.min = o.min;
		this.max = o.max;
		this.minInterv = o.minInterv;
	}
	
	public void setRange(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
	
	public double getMinInterv() {
		return minInterv;
	}
	
	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setMinInterv(double minInterv) {
		this.minInterv = minInterv;
	}
	
	public double getRange() {
		return getMax()-getMin();
	}
	
	public static int ceil(double d) {
		return (int)Math.ceil(d);
	}
	
	public static int round(double d) {
		return (int)Math.round(d);
	}
	
	/**
	 * Rounds up, so a range of 10 with minInterv 3 gives 4 cells.
	 */
	public int getRectsCount(){
		return ceil(getRange() / minInterv);
	}
	
	/**
	 * Both borders count as inside.
	 */
	public boolean checkOutOfBounds(double curCoord) {
		return curCoord > getMax() || curCoord < getMin();
	}
	
	public static Range getEmpty() {
		return new Range(0, 0);
	}
}
