/*
 * Draws a two-dimensional grid of cells as filled rectangles with X and Y axes. paintContent
 * resets the pixel area, rejects null, empty or zero-range data, fits the automatic borders, lets
 * the axis painter size the left and bottom margins, shrinks the pixel area by them, then sets
 * minimum intervals and data-to-pixel coefficients. Those results, along with the counts it stores
 * in cX and cY, are what paintDefaultBody or a supplied MatrixBodyRenderer reads, so the body is
 * drawn only after that setup; axes, grid and lines follow on top.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.function.IntToDoubleFunction;

public class JMatrixPlotter extends Plotter {
	
	/**
	 * Replaces the default cell painting; its Interval, Dimension and Transform wrappers hold
	 * references to the plotter's own ranges and coefficients for the current paint.
	 */
	public static interface MatrixBodyRenderer
	{
		public static class Interval
		{
			private Range rangeX;
			
			private Range rangeY;
			
			public Interval(Range rangeX, Range rangeY)
			{
				this.rangeX = rangeX;
				this.rangeY = rangeY;
			}
			
			public Range getRangeX()
			{
				return rangeX;
			}
			
			public Range getRangeY()
			{
				return rangeY;
			}
		}

		public static class Dimension
		{
			private Range rangeW;

			private Range rangeH;

			public Dimension(Range rangeW, Range rangeH)
			{
				this.rangeW = rangeW;
				this.rangeH = rangeH;
			}

			public Range getRangeW()
			{
				return rangeW;
			}

			public Range getRangeH()
			{
				return rangeH;
			}
		}
		
		public static class Transform
		{
			private Range.TransformCoefs coefsX;
			
			private Range.TransformCoefs coefsY;
			
			public Transform(Range.TransformCoefs coefsX, Range.TransformCoefs coefsY)
			{
				this.coefsX = coefsX;
				this.coefsY = coefsY;
			}
			
			public Range.TransformCoefs getCoefsX()
			{
				return coefsX;
			}
			
			public Range.TransformCoefs getCoefsY()
			{
				return coefsY;
			}
		}
		
		public void render(MatrixPainter painter, MatrixData data, Interval interval, Dimension dimension, Transform transform);
		
	}
	
	MatrixData data;
	
	private MatrixBodyRenderer bodyRenderer;
	
	public JMatrixPlotter(MatrixData data)
	{
		this.data = data;
		
		this.axisPainter = new JAxisPainter();
		
		directionX = true;
		
		directionY = false;
	}

	public void setBodyRenderer(MatrixBodyRenderer bodyRenderer) {
		this.bodyRenderer = bodyRenderer;
	}
	
	public void paintContent(MatrixPainter painter, int x, int y, int w, int h) {
		painter.setColor(backColor);
		painter.fillRect(x, y, w, h);

		rangeW.setRange(x, x + w);
		rangeH.setRange(y, y + h);

		if (data == null){
			drawMessage(painter, nullDataMsg, msgColor, x, y, w, h);
			return;
		}
		
		cX = data.getCountX();
		cY = data.getCountY();
		
		if (cX <= 0 || cY <= 0){
			drawMessage(painter, noDataMsg, msgColor, x, y, w, h);
			return;
		}
		
		checkAutoBorders();

		if (rangeX.getRange() <= 0 || rangeY.getRange() <= 0){
			drawMessage(painter, zeroRangeMsg, msgColor, x, y, w, h);
			return;
		}

		// These extents are always computed from the samples, whatever the auto-border flags say,
		// and go only to the axis painter.
		Range dataRangeX = new Range(0, 1);

		Range dataRangeY = new Range(0, 1);

		checkAutoBorders(data.getCountX(), dataRangeX, data::getX);

		checkAutoBorders(data.getCountY(), dataRangeY, data::getY);

		axisPainter.initAxisPainter(painter, rangeX, rangeY, rangeW, rangeH, dataRangeX, dataRangeY);

		// Only the Y labels on the left and the X labels at the bottom take space; the right and
		// top margins stay zero.
		int leftMargin = axisPainter.getYMarginsSize().getWidth();

		int rightMargin = 0;

		int topMargin = 0;

		int bottomMargin = axisPainter.getXMarginsSize().getHeight();

		rangeW.setRange(leftMargin + x, x + w - rightMargin);

		rangeH.setRange(topMargin + y, y + h - bottomMargin);

		if (rangeW.getRange() <= 0 || rangeH.getRange() <= 0) {
			drawMessage(painter, smallAreaMsg, msgColor, x, y, w, h);
			return;
		}

		// paintDefaultBody reads these minimum intervals, so they must be set before the body is
		// painted.
		rangeX.setMinInterv(getMinInterval(cX, data::getX));

		rangeY.setMinInterv(getMinInterval(cY, data::getY));

		coefsX = Range.TransformCoefs.getCoefs(rangeX, rangeW);

		coefsY = Range.TransformCoefs.getCoefs(rangeY, rangeH);

		if(bodyRenderer != null)
		{
			bodyRenderer.render(painter, data, new MatrixBodyRenderer.Interval(rangeX, rangeY), new MatrixBodyRenderer.Dimension(rangeW, rangeH), new MatrixBodyRenderer.Transform(coefsX, coefsY));
		} else {
			paintDefaultBody(painter);
		}

		axisPainter.drawAxisX(x, y, w, h, coefsX, this.directionX);

		axisPainter.drawAxisY(x, y, w, h, coefsY, this.directionY);

		paintGrid(painter, w, h);

		paintLines(painter);
	}

	private void paintDefaultBody(MatrixPainter painter) {

		// A block spans the pixel minimum interval converted to data units; with
		// rangeW.getMinInterv() of 2 and coefsX.scale of 0.5, rectX is 4, so samples at X 0, 1, 2,
		// 3 share one block and X 4 starts the next.
		double rectX = rangeW.getMinInterv() / coefsX.scale;
		double rectY = rangeH.getMinInterv() / coefsY.scale;
		double curX = rangeX.getMin();

		double curY = rangeY.getMin();
		int curH = Range.round(rangeH.getMin());

		// offsets of the highest-priority cell inside the current block
		int[] topOffset = {0, 0};

		int minI = binarySearchIndex(cX, data::getX, curX);
		int minJ = binarySearchIndex(cY, data::getY, curY);

		int i = minI;
		int j = minJ;

		int jj = 0;

		double minIntervXtoW = rangeX.getMinInterv() * coefsX.scale;
		double minIntervYtoH = rangeY.getMinInterv() * coefsY.scale;

		while (true) {
			curX = data.getX(i);
			int curW = (int) coefsX.transformCoord(curX);

			int ii = 0;

			double nextX = curX + rectX;
			double nextY = curY + rectY;

			// Every column of the block scans the same rows, so jj ends equal to the block's row
			// count; a cell replaces the current pick only with strictly higher priority, so ties
			// keep the earlier cell.
			while (i + ii < cX && data.getX(i + ii) < nextX) {
				jj = 0;
				while (j + jj < cY && data.getY(j + jj) < nextY) {

					if (data.getPriority(i + ii, j + jj) > data.getPriority(i + topOffset[0], j + topOffset[1])) {
						topOffset[0] = ii;
						topOffset[1] = jj;
					}
					jj++;
				}
				ii++;
			}

			if (jj != 0) {												
				// Block size in pixels, raised to at least the pixel minimum interval and clipped
				// so it stays inside the right and bottom edges.
				int rectW = Range.ceil(ii * minIntervXtoW * sizeScaleW) + 1;

				int rectH = Range.ceil(jj * minIntervYtoH * sizeScaleH) + 1;

				if (rectW < rangeW.getMinInterv()) {
					rectW = Range.round(rangeW.getMinInterv());
				}

				if (rectH < rangeH.getMinInterv()) {
					rectH = Range.round(rangeH.getMinInterv());
				}

				if (curW + rectW > rangeW.getMax()) {
					rectW = Range.round(rangeW.getMax()) - curW;
				}
				
				if (curH + rectH > rangeH.getMax()) {
					rectH = Range.round(rangeH.getMax()) - curH;
				}
				
				setColor(painter, MatrixPainter.getColor(data.getColor(i + topOffset[0], j + topOffset[1])), (float)data.getLevel(i + topOffset[0], j + topOffset[1]));
				painter.fillRect(curW, curH, rectW, rectH);

				// Reset so the next block starts its priority comparison from its own first cell.
				topOffset[0] = 0;
				topOffset[1] = 0;
			}

			i += ii;

			// Row of blocks finished: go back to the first visible column and move down by the
			// rows just consumed, stopping once Y runs out or leaves rangeY.
			if (i >= cX || rangeX.checkOutOfBounds(data.getX(i))) {
				i = minI;

				j += jj;

				jj = 0;
				if (j >= cY || rangeY.checkOutOfBounds(data.getY(j))) {
					return;
				}

				curY = data.getY(j);

				curH = (int) coefsY.transformCoord(curY);
			}
		}
	}

	// First index whose value is not less than target (values assumed ascending)
	private static int binarySearchIndex(int count, IntToDoubleFunction accessor, double target) {
		// Returns count when every value is below target; for values 1, 3, 5 a target of 3 gives 1
		// and a target of 6 gives 3.
		int lo = 0;
		int hi = count;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (accessor.applyAsDouble(mid) < target) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	/**
	 * Reads cX and cY, so it gives correct ranges only after paintContent has stored them.
	 */
	private void checkAutoBorders()
	{
		if (autoBordersX)
		{
			checkAutoBorders(cX, rangeX, data::getX);	
		}

		if (autoBordersY)
		{
			checkAutoBorders(cY, rangeY, data::getY);	
		}
	}

	public void setData(MatrixData data) {
		this.data = data;
	}

	public MatrixData getData() {return this.data;}
}
