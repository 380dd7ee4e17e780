/*
 * Measures and draws a chart's X and Y axes onto a MatrixPainter. initAxisPainter must run first:
 * it stores the painter and ranges, measures the endpoint labels of each axis plus padding, and
 * derives axis thickness from that size unless a thickness was set explicitly. The plotter reads
 * these sizes through getXMarginsSize and getYMarginsSize to reserve margins. It then calls
 * drawAxisX and drawAxisY, which take label values from the labels generators and map each one to
 * a pixel with the given transform coefficients.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.function.Function;

public class JAxisPainter {
    private MatrixPainter painter;
    /**
     * rangeX and rangeY are data ranges; rangeW and rangeH are the pixel ranges they map onto.
     */
    Range rangeX,rangeY,rangeW,rangeH;

    private static final int PADDING_WIDTH_X = 6;
    private static final int PADDING_WIDTH_Y = 3;
    private static final int PADDING_HEIGHT_X = 1;
    private static final int PADDING_HEIGHT_Y = 2;
    /**
     * Depth of each axis strip in pixels: the tick length, and also the reserved margin height for
     * X or width for Y.
     */
    private int xAxisThickness;
    private int yAxisThickness;
    /**
     * Stays true until a thickness is set explicitly; while true, initAxisPainter recomputes the
     * thickness from label size.
     */
    private boolean autoXAxisThickness = true;
    private boolean autoYAxisThickness = true;
    private int xStrH;
    private int xStrW;
    private int yStrH;
    private int yStrW;
    private int xLineColor = 0xFFFFFF;
    private int xTxtColor = 0xFFFFFF;
    private int yLineColor = 0xFFFFFF;
    private int yTxtColor = 0xFFFFFF;
    private double[] lablesX;
    private double[] lablesY;

    private LabelsGenerator labelsGeneratorX = new DefaultLabelsGenerator();
    private LabelsGenerator labelsGeneratorY = new DefaultLabelsGenerator();
    private Function<Double, String> formaterX = x -> String.format("%.1f", x);
    private Function<Double, String> formaterY = x -> String.format("%.1f", x);

    public void initAxisPainter(MatrixPainter painter, Range rangeX, Range rangeY,
                                Range rangeW, Range rangeH,
                                Range dataRangeX, Range dataRangeY) {
        this.painter = painter;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeW = rangeW;
        this.rangeH = rangeH;
        // Measurement uses the painter just stored, so it must follow the assignments, and auto
        // thickness then reads the new sizes.
        updLabelSize(dataRangeX, dataRangeY);
        if (autoXAxisThickness) {
            setAutoXAxisThickness();
        }
        if (autoYAxisThickness) {
            setAutoYAxisThickness();
        }
    }

    /**
     * Padding is added only to nonzero sizes, so an axis whose labels measure empty reserves no
     * space. Example: X labels of 30 by 10 pixels become 36 by 11.
     */
    public void updLabelSize(Range rangeX, Range rangeY) {
        SizeRect xRect = getAxisLabelSize(painter, formaterX, rangeX);
        SizeRect yRect = getAxisLabelSize(painter, formaterY, rangeY);
        xStrH = xRect.getHeight();
        xStrW = xRect.getWidth();
        yStrH = yRect.getHeight();
        yStrW = yRect.getWidth();
        if(xStrH > 0) {
            xStrH += PADDING_HEIGHT_X;
        }
        if(xStrW > 0) {
            xStrW += PADDING_WIDTH_X;
        }
        if(yStrH > 0) {
            yStrH += PADDING_HEIGHT_Y;
        }
        if(yStrW > 0) {
            yStrW += PADDING_WIDTH_Y;
        }
    }
    /**
     * Only the formatted min and max labels are measured, and their sizes are combined via
     * SizeRect.merge; labels between them are not measured.
     */
    protected SizeRect getAxisLabelSize(MatrixPainter painter, Function<Double, String> formater, Range range) {
        SizeRect minRect = painter.getStringSize(formater.apply(range.getMin()));
        SizeRect maxRect = painter.getStringSize(formater.apply(range.getMax()));
        return maxRect.merge(minRect);
    }

    public void drawAxisX(int x, int y, int w, int h, Range.TransformCoefs coefsX, boolean direction){
        if (painter == null) {
            throw new IllegalStateException("Painter is not defined");
        }
        // The padded X label width is passed as the per-label size, so wider labels give fewer,
        // more widely spaced labels. The result is kept for getLabelsX.
        lablesX = labelsGeneratorX.getLabels(rangeX, rangeW, xStrW, coefsX);
        painter.setColor(xLineColor);
        // The axis line runs along the bottom pixel row of the area.
        painter.drawLine(x, y + h - 1, x + w, y + h - 1);

        // When direction is false, the scale is negated and the shift becomes rangeW.min plus
        // rangeW.max minus the old shift. This reflects each mapped position within rangeW, so
        // values run from the right edge.
        Range.TransformCoefs curCoefX = direction ? coefsX : new Range.TransformCoefs(-coefsX.scale, rangeW.getMin() + rangeW.getMax() - coefsX.shift);
        for (int i = 0; i < lablesX.length; i++) {
            int curX = (int) curCoefX.transformCoord(lablesX[i]);
            painter.setColor(xLineColor);
            int linePosX = curX;
            int strPosX = curX;
            if (direction) {
                strPosX++;
            }
            // A label is drawn only if its text fits left of the area's right edge; its tick rises
            // xAxisThickness pixels from the bottom.
            if (linePosX + xStrW <= x + w) {
                painter.drawLine(linePosX, y + h - 1, linePosX, y + h - xAxisThickness);
                painter.setColor(xTxtColor);
                painter.drawString(formaterX.apply(lablesX[i]), strPosX, y + h - 2);
            }
        }

    }
    public void drawAxisX(int w, int h, Range.TransformCoefs coefsX, boolean direction) {
        drawAxisX(0, 0, w, h, coefsX, direction);
    }


    public void drawAxisY(int x, int y, int w, int h, Range.TransformCoefs coefsY, boolean direction) {
        if (painter == null) {
            throw new IllegalStateException("Painter is not defined");
        }
        lablesY = labelsGeneratorY.getLabels(rangeY, rangeH, yStrH, coefsY);

        painter.setColor(yLineColor);
        painter.drawLine(x, y, x, y + h - 1);


        // Screen y grows downward, so direction true reflects the mapping within rangeH to put
        // larger values higher.
        Range.TransformCoefs curCoef = direction ? new Range.TransformCoefs(-coefsY.scale, rangeH.getMin() + rangeH.getMax() - coefsY.shift) : coefsY;
        for (int i = 0; i < lablesY.length; i++) {
            int curY = (int) curCoef.transformCoord(lablesY[i]);
            painter.setColor(yLineColor);
            int linePosY = curY;
            int strPosY = curY;
            // Labels that map above the top of the canvas are skipped.
            if (curY < 0) {
                continue;
            }
            // The baseline is moved down by the X label height less 2, placing the text below its
            // tick.
            strPosY += xStrH - 2;
            if (direction) {
                strPosY--;
            }
            // The tick extends yAxisThickness pixels right of the axis line; the text starts one
            // pixel right of the axis.
            painter.drawLine(x, linePosY, x + yAxisThickness, linePosY);
            painter.setColor(yTxtColor);
            painter.drawString(formaterY.apply(lablesY[i]), x + 1, strPosY);
        }

    }
    public void drawAxisY(int w, int h, Range.TransformCoefs coefsY, boolean direction) {
        drawAxisY(0, 0, w, h, coefsY, direction);
    }

    public void setXTxtColor(int xTxtColor) {
        this.xTxtColor = xTxtColor;
    }

    public void setYTxtColor(int yTxtColor) {
        this.yTxtColor = yTxtColor;
    }

    public void setXLineColor(int xLineColor) {
        this.xLineColor = xLineColor;
    }

    public void setYLineColor(int yLineColor) {
        this.yLineColor = yLineColor;
    }

    public void setFormaterX(Function<Double, String> formaterX) {
        this.formaterX = formaterX;
    }

    public void setFormaterY(Function<Double, String> formaterY) {
        this.formaterY = formaterY;
    }

    /**
     * The height is the X axis thickness, which the plotter reserves as its bottom margin.
     */
    public SizeRect getXMarginsSize() {
        return new SizeRect(xStrW, xAxisThickness);
    }

    /**
     * The width is the Y axis thickness, which the plotter reserves as its left margin.
     */
    public SizeRect getYMarginsSize() {
        return new SizeRect(yAxisThickness, yStrH);
    }


    public double[] getLabelsX() {
        return lablesX;
    }

    public double[] getLabelsY() {
        return lablesY;
    }

    public int getXAxisThickness() {
        return xAxisThickness;
    }

    public int getYAxisThickness() {
        return yAxisThickness;
    }

    /**
     * Turns off auto sizing so later initAxisPainter calls keep this value.
     */
    public void setXAxisThickness(int xAxisThickness) {
        this.xAxisThickness = xAxisThickness;
        autoXAxisThickness = false;
    }
    public void setYAxisThickness(int yAxisThickness) {
        this.yAxisThickness = yAxisThickness;
        autoYAxisThickness = false;
    }

    /**
     * Uses the last measured label height, which is zero until initAxisPainter has measured the
     * labels.
     */
    public void setAutoXAxisThickness() {
        xAxisThickness = xStrH;
        autoXAxisThickness = true;
    }

    public void setAutoYAxisThickness() {
        yAxisThickness =  yStrW;
        autoYAxisThickness = true;
    }

    @Deprecated
    public Range getRangeX() {
        return rangeX;
    }

    @Deprecated
    public Range getRangeY() {
        return rangeY;
    }

    public void setLabelsGeneratorX(LabelsGenerator genX) {
        this.labelsGeneratorX = genX;
    }


    public void setLabelsGeneratorY(LabelsGenerator genY){
        this.labelsGeneratorY = genY;
    }

    public LabelsGenerator getLabelsGeneratorX() {
        return this.labelsGeneratorX;
    }

    public LabelsGenerator getLabelsGeneratorY() {
        return this.labelsGeneratorY;
    }
}
