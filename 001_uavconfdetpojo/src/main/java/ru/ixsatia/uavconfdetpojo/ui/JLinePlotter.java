/*
 * Draws one or more data series as connected polylines on the bar-chart frame it inherits, sharing
 * that frame's ranges, transform coefficients and axis painter. paintContent runs the inherited
 * setup, then points the inherited data field at each series in turn for paintBody, and draws the
 * axis lines and grid last so they sit on top. Automatic borders take the union of every series' X
 * extent and the values of every non-null series. paintGrid repeats the setup without drawing any
 * series.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.ArrayList;
import java.util.List;

public class JLinePlotter extends JBarChartPlotter {

	/**
	 * Stroke width passed to drawLine for every segment; defaults to 5.
	 */
	float lineWidth = 5;

	List<BarChartData> datas = null;
	
	@Override
	public void paintContent(MatrixPainter painter, int x, int y, int w, int h) {

		try
		{
			// Any exception from the inherited setup ends the paint with nothing more drawn.
			super.initPaint(painter, x, y, w, h);
		}
		catch(Exception e)
		{
			return;
		}

		for (var d : datas) {
			// paintBody reads the inherited data field, so each series is swapped in before the
			// call; after the loop it holds the last series.
			this.data = d;

			if (this.data != null) {
				paintBody(painter);
			}
		}
		
		super.paintAxisLinesGrid(painter, x, y, w, h);
	}

	@Override
	protected void paintBody(MatrixPainter painter)
	{
		// Screen Y grows downwards, so values are mirrored inside the pixel range
		Range.TransformCoefs mirrorCoefsY = new Range.TransformCoefs(-coefsY.scale, rangeH.getMin()+rangeH.getMax() - coefsY.shift);
		
		double curX = rangeX.getMin();
		
		int i = 0;
		
		// Skips leading samples below the visible X minimum; with X = 0, 1, 2, 3 and a minimum of
		// 1.5, i stops at 2 and the first segment joins samples 2 and 3.
		while (i < this.data.getCountX() && this.data.getX(i) < curX)
		{
			i++;
		}
		
		if (i >= this.data.getCountX()) {
			return;
		}
		
		curX = this.data.getX(i);
		
		int curW = (int) coefsX.transformCoord(curX) + 1;

		int nextW;
		
		i++;

		// Each segment joins the previous sample to sample i and takes sample i's color and level;
		// drawing stops at the first sample rangeX reports out of bounds.
		while (i < this.data.getCountX() && !rangeX.checkOutOfBounds(this.data.getX(i)))
		{
			curX = this.data.getX(i);
			
			nextW = (int) coefsX.transformCoord(curX) + 1;
			
			setColor(painter, MatrixPainter.getColor(this.data.getColor(i)), (float)this.data.getLevel(i));
			painter.drawLine(curW, (int) mirrorCoefsY.transformCoord(this.data.getValue(i - 1) ),
					nextW, (int) mirrorCoefsY.transformCoord(this.data.getValue(i)), lineWidth);
			
			curW = nextW;
			i++;
		}
	}
	
	public void setLineWidth(float w)
	{
		lineWidth = w;
	}
	
	public float getLineWidth()
	{
		return lineWidth;
	}

	@Override
	protected void checkAutoBorders(){
		if (datas == null) {
			return;
		}

		if (autoBordersX) {
			checkBordersX(this.rangeX);
		}

		if (autoBordersY) {
			checkBordersY(this.rangeY);
		}
	}

	protected void checkBordersX(Range range){
		// Starts from an inverted sentinel so any real extent replaces it; one series spanning X 0
		// to 5 and another spanning 3 to 8 give 0 to 8.
		range.setRange(Double.MAX_VALUE, -Double.MAX_VALUE);

		for (var d: datas) {
			if (d == null || d.getCountX() <= 0) {
				continue;
			}
			Range tempRangeX = new Range(Double.MAX_VALUE, -Double.MAX_VALUE);

			Plotter.checkAutoBorders(d.getCountX(), tempRangeX, d::getX);

			if (tempRangeX.getMin() != Double.MAX_VALUE && tempRangeX.getMin() < range.getMin() ) {
				range.setMin(tempRangeX.getMin());
			}

			if (tempRangeX.getMax() != -Double.MAX_VALUE && tempRangeX.getMax() > range.getMax() ) {
				range.setMax(tempRangeX.getMax());
			}
		}

		// No series contributed, so the range collapses to zero width, which checkData then
		// reports as a zero range.
		if (range.getMin() == Double.MAX_VALUE && range.getMax() == -Double.MAX_VALUE){
			range.setRange(0, 0);
		}
	}

	protected void checkBordersY(Range range){
		List<Double> mergetdData = this.datas
				.stream()
				.filter(d -> d != null)
				.flatMap(d ->{
					var tmp = new ArrayList<Double>();
					for (int iX = 0; iX < d.getCountX(); iX++) {
						tmp.add(d.getValue(iX));
					}
					return tmp.stream();
				}).toList();
		
		findMinMaxVal(mergetdData.size(), range, mergetdData::get);
	}

	@Override
	protected boolean checkData(MatrixPainter painter, int x, int y, int w, int h)
	{
		if (datas == null)
		{
			drawMessage(painter, nullDataMsg, msgColor, x, y, w, h);
			return false;
		}

		// A list holding only null entries also lands here, since allMatch on an empty stream is
		// true.
		if (datas.isEmpty() || datas.stream().filter(d -> d != null).mapToInt(d -> d.getCountX()).allMatch(c -> c <= 0)){
			drawMessage(painter, noDataMsg, msgColor, x, y, w, h);
			return false;
		}

		checkAutoBorders();

		if (rangeX.getRange() <= 0 || rangeY.getRange() <= 0){
			drawMessage(painter, zeroRangeMsg, msgColor, x, y, w, h);
			return false;
		}

		return true;
	}

	@Override
	protected void initAxisPainter(MatrixPainter painter)
	{
		if (datas == null || datas.isEmpty() || datas.stream().filter(d -> d != null).mapToInt(d -> d.getCountX()).allMatch(c -> c <= 0))
		{
			axisPainter.initAxisPainter(painter, rangeX, rangeY, rangeW, rangeH, rangeX, rangeY);			
			return;
		}
		
		// Data extents go into fresh ranges so the axis painter gets them without overwriting
		// rangeX and rangeY; with auto borders off the plot ranges are passed instead.
		Range dataRangeX = new Range(0, 1);
		Range dataRangeY = new Range(0, 1);
		
		if (autoBordersX)
		{		
			checkBordersX(dataRangeX);					
		}
		else
		{
			dataRangeX = rangeX;
		}
		
		if (autoBordersY)
		{
			checkBordersY(dataRangeY);
		}
		else
		{
			dataRangeY = rangeY;
		}
		
		axisPainter.initAxisPainter(painter, rangeX, rangeY, rangeW, rangeH, dataRangeX, dataRangeY);
	}
	
	@Override
	protected void setMinIntervals()
	{
		rangeX.setMinInterv(0);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up on the next paint.
	 */
	public void setData(List<BarChartData> datas) {
		this.datas = datas;
	}

	public JLinePlotter(List<BarChartData> datas) {
		this.datas = datas;
	}

	public JLinePlotter(BarChartData data) {
		// Wraps the single series in a mutable list so setData(BarChartData) can clear and refill
		// it.
		this.datas = new ArrayList<>();
		this.datas.add(data);
	}

	@Override
	public void setData(BarChartData data) {
		// Replaces the contents of the current list, which is the caller's own list after the list
		// constructor or setData(List).
		datas.clear();
		datas.add(data);
	}

	public void paintGrid(MatrixPainter painter, int x, int y, int w, int h)
	{
		fillBackground(painter, x, y, w, h);

		initPixRanges(x, y, w, h);

		if (!pixRangesCheck(painter, x, y, w, h)) {
			return;
		}

		checkAutoBorders();

		initAxisPainter(painter);

		initMarginsByAxisPainter(x, y, w, h);

		initPaintCoefs();

		paintAxisLinesGrid(painter, x, y, w, h);
	}
}
