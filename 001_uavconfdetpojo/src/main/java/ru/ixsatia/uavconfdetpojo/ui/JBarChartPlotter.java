/*
 * Draws a bar chart from BarChartData onto a MatrixPainter, with axes drawn by a JAxisPainter.
 * paintContent first runs initPaint, which fills the background, validates the data, sets
 * automatic borders and minimum intervals, sizes the margins from the axis labels and computes the
 * data-to-pixel coefficients. It then paints the bars, and then the axes, grid and lines over
 * them. When a check fails, the check draws a message and initPaint throws, so paintContent stops
 * without painting anything else.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public class JBarChartPlotter extends Plotter{
    BarChartData data;
    public JBarChartPlotter(BarChartData data) {
        this();
        this.data = data;
    }
    /**
     * Both directions are true, so the Y axis is reflected to grow upward on screen.
     */
    public JBarChartPlotter() {
        axisPainter = new JAxisPainter();
        directionX = true;
        directionY = true;
    }

    @Override
    public void paintContent(MatrixPainter painter, int xW, int yH, int w, int h) {
        // Failed checks have already drawn their message, so the exception only ends painting.
        try {
            initPaint(painter, xW, yH, w, h);
        } catch (Exception e) {
            return;
        }
        paintBody(painter);
        paintAxisLinesGrid(painter, xW, yH, w, h);
    }

    protected void initPaint(MatrixPainter painter, int xW, int yH, int w, int h) {
        fillBackground(painter, xW, yH, w, h);
        // The whole area is used first so the checks have pixel ranges before the margins are
        // known.
        initPixRanges(xW, yH, w, h);
        if (!checkData(painter, xW, yH, w, h)) {
            throw new IllegalArgumentException("Data check failed!");
        }
        // Order matters: checkData has set the data ranges, the axis painter measures labels for
        // them, the margins need those label sizes, and the area check must follow the margins
        // because they can consume the whole area.
        setMinIntervals();
        initAxisPainter(painter);
        initMarginsByAxisPainter(xW, yH, w, h);

        if (!pixRangesCheck(painter, xW, yH, w, h)) {
            throw new IllegalStateException("Small paint area!");
        }
        initPaintCoefs();
    }

    protected boolean pixRangesCheck(MatrixPainter painter, int xW, int yH, int w, int h) {
        if (rangeW.getRange() <= 0 || rangeH.getRange() <= 0) {
             drawMessage(painter, smallAreaMsg, msgColor, xW, yH, w, h);
             return false;
        }
        return true;
    }
    protected void initPixRanges(int xW, int yH, int w, int h) {
        rangeW.setRange(xW, xW + w);
        rangeH.setRange(yH, yH + h);
    }

    protected void fillBackground(MatrixPainter painter, int xW, int yH, int w, int h) {
        painter.setColor(this.backColor);
        painter.fillRect(xW, yH, w, h);
    }
    /**
     * Left margin is the Y axis strip width and bottom margin the X axis strip height; right and
     * top are zero. Example: area 0,0,300,200 with a 40-pixel Y strip and a 15-pixel X strip gives
     * rangeW 40..300 and rangeH 0..185.
     */
    protected void initMarginsByAxisPainter(int xW, int yH, int w, int h) {
        int leftMargin = axisPainter.getYMarginsSize().getWidth();
        int rightMargin = 0;
        int topMargin = 0;
        int bottomMargin = axisPainter.getXMarginsSize().getHeight();
        rangeW.setRange(leftMargin + xW, xW + w - rightMargin);
        rangeH.setRange(topMargin + yH, yH + h - bottomMargin);
    }
    protected void initPaintCoefs() {
        coefsX = Range.TransformCoefs.getCoefs(rangeX, rangeW);
        coefsY = Range.TransformCoefs.getCoefs(rangeY, rangeH);
    }

    protected void setMinIntervals() {
        // The X minimum interval is computed by getMinInterval over the data's x values; Y gets
        // none.
        rangeX.setMinInterv(getMinInterval(data.getCountX(), data::getX));
        rangeY.setMinInterv(0);
    }

    protected void paintAxisLinesGrid(MatrixPainter painter, int xW, int yH, int w, int h) {
        axisPainter.drawAxisX(xW, yH, w, h, coefsX, directionX);
        axisPainter.drawAxisY(xW, yH, w, h, coefsY, directionY);
        paintGrid(painter, w, h);
        paintLines(painter);
    }

    /**
     * These ranges only feed label measurement. They default to 0..1, are filled from the data by
     * the Plotter helpers when borders are automatic, and are otherwise the configured ranges.
     */
    protected void initAxisPainter(MatrixPainter painter) {
        Range dataRangeX = new Range(0, 1);
        Range dataRangeY = new Range(0, 1);

        if (this.autoBordersX) {
            Plotter.checkAutoBorders(data.getCountX(), dataRangeX, data::getX);
        } else {
            dataRangeX = this.rangeX;
        }
        if (this.autoBordersY) {
            Plotter.findMinMaxVal(data.getCountX(), dataRangeY, data::getValue);
        } else {
            dataRangeY = this.rangeY;
        }
        axisPainter.initAxisPainter(painter, this.rangeX, this.rangeY,
                this.rangeW, this.rangeH, dataRangeX, dataRangeY);
    }

    /**
     * Checks run in order: null data, then empty data, then the ranges, and each failure draws its
     * own message. checkAutoBorders runs before the range check so that automatic ranges come from
     * the current data.
     */
    protected boolean checkData(MatrixPainter painter, int xW, int yH, int w, int h) {
        if (data == null) {
            drawMessage(painter, nullDataMsg, msgColor, xW, yH, w, h);
            return false;
        }
        if (data.getCountX() <= 0) {
            drawMessage(painter, noDataMsg, msgColor, xW, yH, w, h);
            return false;
        }
        checkAutoBorders();
        if (rangeX.getRange() <= 0 || rangeY.getRange() <= 0) {
            drawMessage(painter, zeroRangeMsg, msgColor, xW, yH, w, h);
            return false;
        }
        return true;
    }

    protected void paintBody(MatrixPainter painter) {
        // Converts the minimum pixel interval to data units; a point closer than this to a bar's
        // first x joins that bar.
        double rectX = this.rangeW.getMinInterv() / coefsX.scale;
        int curW, curH, rectW, rectH, topOffset = 0, i = 0, ii = 0;
        double curX = rangeX.getMin();
        // Skips points left of the visible range; this and the grouping below rely on x values in
        // ascending order.
        for(i = 0; i < data.getCountX() && data.getX(i) < curX; ++i) {
        }
        if (i >= data.getCountX()) return;
        double minIntervXtoW = rangeX.getMinInterv() * coefsX.scale;
        do {
            curX = data.getX(i);
            // The bar's left pixel edge is one pixel right of the mapped x.
            curW = (int)coefsX.transformCoord(curX) + 1;
            ii = 0;
            double nextX = curX + rectX;
            // points closer than one minimal pixel interval share a bar; the highest priority one is drawn
            while((i + ii) < data.getCountX() && data.getX(i + ii) < nextX) {
                // The strict comparison keeps the earliest point when priorities are equal.
                if (data.getPriority(i + ii) > data.getPriority(i + topOffset)) {
                    topOffset = ii;
                }
                ii++;
            }
            // Width grows with the number of merged points: a 4-pixel minimum interval, 3 points
            // and sizeScaleW 1 give 12 pixels.
            rectW = Range.ceil(minIntervXtoW * ii * sizeScaleW);
            // Height is the mapped value's distance from rangeH.min, and the bar's top sits that
            // far above rangeH.max, so bars stand on the bottom edge.
            rectH =  Range.round(coefsY.transformCoord(data.getValue(i + topOffset)) - this.rangeH.getMin());
            curH = Range.round(this.rangeH.getMax() - rectH);
            // Width is at least the pixel minimum interval and is then clipped at the plot area's
            // right edge.
            if (rectW < rangeW.getMinInterv()) rectW = Range.round(rangeW.getMinInterv());
            if ((curW + rectW) > this.rangeW.getMax()) {
                rectW = Range.round(this.rangeW.getMax()) - curW;
            }
            setColor(painter, MatrixPainter.getColor(data.getColor(i + topOffset)), (float) data.getLevel(i + topOffset));
            painter.fillRect(curW, curH, rectW, rectH);
            topOffset = 0;
            // Moves past all merged points; the loop ends at the end of the data or at the first x
            // outside rangeX.
            i = i + ii;
        } while(i < data.getCountX() && !rangeX.checkOutOfBounds(data.getX(i)));
    }

    /**
     * Only axes with automatic borders are refreshed: rangeX from the x values and rangeY from the
     * minimum and maximum of the values.
     */
    protected void checkAutoBorders() {
        if (this.autoBordersX) {
            Plotter.checkAutoBorders(this.data.getCountX(), this.rangeX, data::getX);
        }
        if (this.autoBordersY) {
            Plotter.findMinMaxVal(this.data.getCountX(), this.rangeY, data::getValue);
        }
    }
    public void setData(BarChartData data) {
        this.data = data;
    }

    public BarChartData getData() {
        return this.data;
    }
}
