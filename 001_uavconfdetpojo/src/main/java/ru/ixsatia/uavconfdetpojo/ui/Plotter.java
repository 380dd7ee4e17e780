/*
 * Maps data coordinates onto a pixel area and draws shared plot decorations. rangeX and rangeY
 * hold the data borders, rangeW and rangeH hold the pixel borders, and coefsX and coefsY hold the
 * linear scale and shift between them. A subclass draws in paintContent and can reuse the helpers
 * here: findMinMaxVal, checkAutoBorders and getMinInterval fill ranges from indexed values,
 * paintGrid draws grid lines at the axis labels, paintLines draws overlay lines and drawMessage
 * centres a status text. A data value is mirrored within its range before it is scaled, and
 * getXByPix and getYByPix walk the same path backwards for a pixel.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.ui.Range.TransformCoefs;

public abstract class Plotter {
	
	/**
	 * Snapshot returned by getPlotterData; each part is a copy made when the snapshot is built, so
	 * later changes to the plotter do not show in it.
	 */
	public static class PlotterData{
		private final Range rangeX, rangeY, rangeW, rangeH;
		private final TransformCoefs coefsX, coefsY;
		PlotterData(Range rangeX, Range rangeY, Range rangeW, Range rangeH, TransformCoefs coefsX, TransformCoefs coefsY) {
			this.rangeX = rangeX;
			this.rangeY = rangeY;
			this.rangeW = rangeW;
			this.rangeH = rangeH;
			this.coefsX = coefsX;
			this.coefsY = coefsY;
		}
		public Range rangeX() {
			return rangeX;
		}
		public Range rangeY() {
			return rangeY;
		}
		public Range rangeW() {
			return rangeW;
		}
		public Range rangeH() {
			return rangeH;
		}
		public TransformCoefs coefsX() {
			return coefsX;
		}
		public TransformCoefs coefsY() {
			return coefsY;
		}
	}
	/**
	 * Overlay segment in data coordinates; paintLines converts its ends to pixels with the current
	 * coefficients and direction flags, and gapped selects drawGappedLine instead of drawLine.
	 */
	public static class Line{
		private final double x0,y0,x1,y1;
		private final int color;
		private final boolean gapped;
		
		public Line(double x0, double y0, double x1, double y1, int color, boolean gapped) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.color = color;
			this.gapped = gapped;
		}
		
		public double x0() {
			return x0;
		}
		
		public double y0() {
			return y0;
		}
		
		public double x1() {
			return x1;
		}
		
		public double y1() {
			return y1;
		}
		
		public int color() {
			return color;
		}
		
		public boolean gapped() {
			return gapped;
		}
	}
	int backColor = MatrixPainter.getColor(0, 0, 0);
	int msgColor = MatrixPainter.getColor(255, 255, 255);

	JAxisPainter axisPainter;
	int gridColor = 0x5F5F5F;
	
	/**
	 * A value of zero or below keeps the painter's current font size in drawMessage.
	 */
	float msgSizePt = -1;
	
	String
		nullDataMsg = "Null data",
		noDataMsg = "No data",
		zeroRangeMsg = "0 range",
		smallAreaMsg = "Small area";

	int cX, cY;

	double
		sizeScaleW = 1.0,
		sizeScaleH = 1.0;
	TransformCoefs
		coefsX = TransformCoefs.getEmpty(),
		coefsY = TransformCoefs.getEmpty();
	Range
		rangeW = Range.getEmpty(),
		rangeH = Range.getEmpty(),
		rangeX = Range.getEmpty(),
		rangeY = Range.getEmpty();

	/**
	 * Cleared by the explicit border setters and set again only by the setAutoBorders methods.
	 */
	boolean autoBordersX = true;
	boolean autoBordersY = true;

	/**
	 * directionX true keeps X values as they are and false mirrors them, while for Y true mirrors
	 * and false keeps them, so with both left false only X is mirrored.
	 */
	boolean
		grid = false,
		directionX,
		directionY;

	List<Line> lines = new ArrayList<>();
	
	/**
	 * Clamps level to 0..1 first, then scales each of the three channels in c; for c = {200, 100,
	 * 50} and level 0.5 the colour is (100, 50, 25), and a level of 1.5 acts as 1.
	 */
	protected static void setColor(MatrixPainter p, int[] c, float level) {
		level = level < 0 ? 0 : level;
		level = level > 1 ? 1 : level;
		
		p.setColor(MatrixPainter.getColor(
			(int)(c[0] * level),
			(int)(c[1] * level),
			(int)(c[2] * level)
		));
	}

	public Entry<Double, Double> getBordersX(){
		return Map.entry(rangeX.getMin(), rangeX.getMax());
	}
	public Entry<Double, Double> getBordersY(){
		return Map.entry(rangeY.getMin(), rangeY.getMax());
	}
	
	public double getMinIntervalX(){
		return rangeX.getMinInterv();
	}
	
	public double getMinIntervalY(){
		return rangeY.getMinInterv();
	}
	
	@Deprecated
	public void setFormaterX(Function<Double, String> formaterX) {
		// Delegates to axisPainter, which must be set by the time this is called.
		axisPainter.setFormaterX(formaterX);
	}
	
	@Deprecated
	public void setFormaterY(Function<Double, String> formaterY) {
		axisPainter.setFormaterY(formaterY);
	}
	
	public void setSizeScaleW(double sizeScaleW) {
		this.sizeScaleW = sizeScaleW;
	}
	public void setSizeScaleH(double sizeScaleH) {
		this.sizeScaleH = sizeScaleH;
	}
	public double getSizeScaleW() {
		return sizeScaleW;
	}
	public double getSizeScaleH() {
		return sizeScaleH;
	}
	
	/**
	 * In these four getters a null coefsX or coefsY falls back to the identity transform, scale 1
	 * and shift 0.
	 */
	public double getCoefXDoubleToPix(){
		return coefsX != null? coefsX.scale: 1.0;
	}
	public double getCoefYDoubleToPix(){
		return coefsY != null? coefsY.scale: 1.0;
	}
	public double getShiftXDoubleToPix(){
		return coefsX != null? coefsX.shift: 0.0;
	}
	public double getShiftYDoubleToPix(){
		return coefsY != null? coefsY.shift: 0.0;
	}
	public TransformCoefs getCoefsX() {
		// The copy keeps callers from changing the coefficients used for drawing.
		return new TransformCoefs(coefsX);
	}
	public TransformCoefs getCoefsY() {
		return new TransformCoefs(coefsY);
	}
	
	public Range getRangeX() {
		return new Range(rangeX);
	}
	public Range getRangeY() {
		return new Range(rangeY);
	}
	public Range getRangeW() {
		return new Range(rangeW);
	}
	public Range getRangeH() {
		return new Range(rangeH);
	}
	/**
	 * The width becomes the minimum interval of rangeW, the pixel range, not of the data range.
	 */
	public void setMinRectWidth(int width) {
		rangeW.setMinInterv(width);
	}
	public void setMinRectHeight(int height) {
		rangeH.setMinInterv(height);
	}
	
	public void setBorders(double minX, double maxX, double minY, double maxY) {
		autoBordersX = false;
		autoBordersY = false;
		setBordersX(minX, maxX);
		setBordersY(minY, maxY);
	}
	public void setBordersX(double minX, double maxX) {
		autoBordersX = false;
		rangeX.setRange(minX, maxX);
	}
	public void setBordersY(double minY, double maxY) {
		autoBordersY = false;
		rangeY.setRange(minY, maxY);
	}
	public void setAutoBorders() {
		setAutoBordersX();
		setAutoBordersY();
	}
	public void setAutoBordersX() {
		autoBordersX = true;
	}
	public void setAutoBordersY() {
		autoBordersY = true;
	}
	
	public PlotterData getPlotterData() {
		return new PlotterData(getRangeX(), getRangeY(), getRangeW(), getRangeH(), getCoefsX(), getCoefsY());
	}
	
	public void setBackgroundColor(int color){
		backColor = color;
	}
	
	public int getBackgroundColor() {
		return backColor;
	}
	
	public void setMsgColor(int color){
		msgColor = color;
	}
	
	public int getMsgColor() {
		return msgColor;
	}
	
	public JAxisPainter getAxisPainter() {
		return axisPainter;
	}
	
	public void setGrid(boolean isGridOn){
		grid = isGridOn;
	}
	
	public void setGridColor(int color){
		gridColor = color;
	}
	
	public int getGridColor() {
		return gridColor;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list appear in the next paintLines
	 * call.
	 */
	public void setLines(List<Line> lines) {
		this.lines = lines;
	}
	
	public List<Line> getLines() {
		return lines;
	}
	
	public void setAxisXDirection(boolean directionX) {
		this.directionX = directionX;
	}
	
	public boolean getAxisXDirection() {
		return directionX;
	}
	
	public void setAxisYDirection(boolean directionY) {
		this.directionY = directionY;
	}
	
	public boolean getAxisYDirection() {
		return directionY;
	}
	
	/**
	 * Inverts transformCoord and then mirrors when directionX is false, undoing the path
	 * paintLines takes forward; for Y the mirror applies when directionY is true.
	 */
	public double getXByPix(double iX) {
		double x = coefsX.transformCoordBack(iX);
		return directionX? x: swapAxisDirection(x, rangeX);
	}

	public double getYByPix(double iY) {
		double y = coefsY.transformCoordBack(iY);
		return directionY? swapAxisDirection(y, rangeY): y;
	}
	
	public String getNullDataMsg() {
		return nullDataMsg;
	}

	public void setNullDataMsg(String nullDataMsg) {
		this.nullDataMsg = nullDataMsg;
	}

	public String getNoDataMsg() {
		return noDataMsg;
	}

	public void setNoDataMsg(String noDataMsg) {
		this.noDataMsg = noDataMsg;
	}

	public String getZeroRangeMsg() {
		return zeroRangeMsg;
	}

	public void setZeroRangeMsg(String zeroRangeMsg) {
		this.zeroRangeMsg = zeroRangeMsg;
	}

	public String getSmallAreaMsg() {
		return smallAreaMsg;
	}

	public void setSmallAreaMsg(String smallAreaMsg) {
		this.smallAreaMsg = smallAreaMsg;
	}
	
	public void setMsgSizePt(float msgSizePt) {
		this.msgSizePt = msgSizePt;
	}
	
	public float getMsgSizePt() {
		return msgSizePt;
	}
	
	@Deprecated
	public void setDirectionX(boolean directionX) {
		this.directionX = directionX;
	}
	
	@Deprecated
	public void setDirectionY(boolean directionY) {
		this.directionY = directionY;
	}
	
	@Deprecated
	public boolean getDirectionX() {
		return directionX;
	}
	
	@Deprecated
	public boolean getDirectionY() {
		return directionY;
	}
	
	public abstract void paintContent(MatrixPainter painter, int x, int y, int w, int h);
	
	/**
	 * Draws one vertical line per X label across rangeH and one horizontal line per Y label across
	 * rangeW, with the label values taken from the axis painter's generators, so axisPainter must
	 * be set when grid is on.
	 */
	protected void paintGrid(MatrixPainter painter, int w, int h) {
		if(grid){
			final int
				xStrW = axisPainter.getXMarginsSize().getWidth(),
				yStrH = axisPainter.getYMarginsSize().getHeight();
			final double[]
				labelsX = axisPainter.getLabelsGeneratorX().getLabels(rangeX, rangeW, xStrW, coefsX),
				labelsY = axisPainter.getLabelsGeneratorY().getLabels(rangeY, rangeH, yStrH, coefsY);
			painter.setColor(gridColor);
			// Rather than mirroring each label value, the mirrored case negates the scale and
			// reflects the shift, which moves a pixel p to Wmin + Wmax - p (or Hmin + Hmax - p);
			// with W from 0 to 100, a label at pixel 30 is drawn at 70.
			final TransformCoefs
				curCoefX = directionX? coefsX : new TransformCoefs(-coefsX.scale, rangeW.getMin() + rangeW.getMax() - coefsX.shift),
				curCoefY = directionY? new TransformCoefs(-coefsY.scale, rangeH.getMin() + rangeH.getMax() - coefsY.shift) : coefsY;
			for(double l:labelsX){
				painter.drawLine((int)curCoefX.transformCoord(l), (int)rangeH.getMin(),
					(int)curCoefX.transformCoord(l), (int)rangeH.getMax());
			}
			for(double l:labelsY){
				painter.drawLine((int)rangeW.getMin(), (int)curCoefY.transformCoord(l),
					(int)rangeW.getMax(), (int)curCoefY.transformCoord(l));
			}
		}
	}
	
	/**
	 * Each line end goes through the mirror-then-scale path that getXByPix and getYByPix reverse,
	 * and the pixel values are truncated to int.
	 */
	protected void paintLines(MatrixPainter painter) {
		lines.forEach(l->{
			painter.setColor(l.color);
			if(l.gapped()) {
				painter.drawGappedLine(
					(int)coefsX.transformCoord(directionX? l.x0: swapAxisDirection(l.x0, rangeX)),
					(int)coefsY.transformCoord(directionY? swapAxisDirection(l.y0, rangeY): l.y0),
					(int)coefsX.transformCoord(directionX? l.x1: swapAxisDirection(l.x1, rangeX)),
					(int)coefsY.transformCoord(directionY? swapAxisDirection(l.y1, rangeY): l.y1)
				);
			}else {
				painter.drawLine(
					(int)coefsX.transformCoord(directionX? l.x0: swapAxisDirection(l.x0, rangeX)),
					(int)coefsY.transformCoord(directionY? swapAxisDirection(l.y0, rangeY): l.y0),
					(int)coefsX.transformCoord(directionX? l.x1: swapAxisDirection(l.x1, rangeX)),
					(int)coefsY.transformCoord(directionY? swapAxisDirection(l.y1, rangeY): l.y1)
				);
			}
		});
	}
	
	/**
	 * Reflects val about the middle of the range, since 2*min + (max - min) equals min + max; in
	 * the range 10..20, 12 becomes 18 and the two borders swap.
	 */
	private static double swapAxisDirection(double val, Range range) {
		return 2 * range.getMin() + range.getRange() - val;
	}
	
	/**
	 * Centres msg in the box x, y, w, h by its measured size; the font size is switched only when
	 * msgSizePt is positive, and only in that case is the previous size restored afterwards.
	 */
	protected void drawMessage(MatrixPainter p, String msg, int color, int x, int y, int w, int h) {
		final float prevFontSizePt = p.getFontSizePt();
		if(msgSizePt > 0)
			p.setFontSizePt(msgSizePt);
		p.setColor(color);
		final SizeRect msgSize = p.getStringSize(msg);
		p.drawString(msg,
			(int)(x + w / 2.0 - msgSize.getWidth() / 2.0),
			(int)(y + h / 2.0 - msgSize.getHeight() / 2.0)
		);
		if(msgSizePt > 0)
			p.setFontSizePt(prevFontSizePt);
	}
	
	/**
	 * Returns the smallest nonzero difference between neighbouring values, which is 1 for 1, 3, 4,
	 * 4; with fewer than two values, or all values equal, the result stays positive infinity.
	 */
	protected static double getMinInterval(int count, Function<Integer, Double> getFunc){
		double minInterval = Double.POSITIVE_INFINITY;
		for(int i = 0; i < count - 1; i++){
			final double
				cur = getFunc.apply(i),
				next = getFunc.apply(i + 1);
			if(minInterval > (next - cur) && next != cur)
				minInterval = next - cur;
		}
		return minInterval;
	}
	
	/**
	 * Reads only the first and last values as the borders, so it expects ascending values and a
	 * count of at least one; with a count of 1 both borders are the same value.
	 */
	protected static void checkAutoBorders(int count, Range range, Function<Integer, Double> getFunc){
		final double
			min = getFunc.apply(0),
			max = getFunc.apply(count - 1);
		range.setRange(min, max);
	}
	
	/**
	 * Checks all count values for the extremes; with a count of zero the range is left as positive
	 * infinity to negative infinity.
	 */
	protected static void findMinMaxVal(int count, Range range, Function<Integer, Double> getVal) {
		double
			minY = Double.POSITIVE_INFINITY,
			maxY = Double.NEGATIVE_INFINITY;
		for(int i = 0; i < count; i++){
			final double curVal = getVal.apply(i);
			if(curVal < minY)
				minY = curVal;
			if(curVal > maxY)
				maxY = curVal;
		}
		range.setRange(minY, maxY);
	}
}
