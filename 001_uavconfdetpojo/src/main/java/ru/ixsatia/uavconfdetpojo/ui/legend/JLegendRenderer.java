/*
 * Draws a signal legend over a plotted spectrum, either as markers on the plot tied by lines to
 * labels stacked down the plot, or as a filled box of coloured labels. Both paint paths take their
 * entries from the Legender, which picks and names at most maxCount scan results. Those entries
 * are cached in strMap and rebuilt only when isUpd is set, and the setters for the data, legender,
 * count and formatter set it. paintContent also needs init to have supplied the plot's ranges and
 * coordinate transforms first.
 */
package ru.ixsatia.uavconfdetpojo.ui.legend;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.ui.MatrixPainter;
import ru.ixsatia.uavconfdetpojo.ui.Plotter;
import ru.ixsatia.uavconfdetpojo.ui.Range;
import ru.ixsatia.uavconfdetpojo.ui.SizeRect;

public class JLegendRenderer {

    private Legender legender = null;
    /**
     * Scales the marker radius: the radius is this fraction of half the smaller of the bar width
     * and the bar height.
     */
    private double markerSizeCoef = 0.33;
    private int markerBorderColor = 0xFFFFFF;
    private int markerBackColor = 0xFFFFFF;
    private int rectBackColor = 0xFFFFFF;
    private int shadowColor = 0x000000;
    private int markerRad = 1; //текущий радиус метки текущего сигнала

    private int maxCount = 5;

    private Collection<FreqScanResult> fsrs = null;

    private Plotter.PlotterData pData = null;

    /**
     * Cache-invalidation flag: when true, the next paint rebuilds strMap from the Legender. Being
     * volatile, a setter's write on one thread is seen by a paint on another.
     */
    private volatile boolean isUpd = true;
    private volatile boolean isShadow = true;

    /**
     * Cached legend entries, each a scan result and its raw label, strongest signal first.
     */
    List<Map.Entry<FreqScanResult, String>> strMap;

    /**
     * Must be called before paintContent, which draws nothing while pData is null.
     */
    public void init(Plotter.PlotterData pData) {
        this.pData = pData;
    }

    public void paintContent(MatrixPainter painter) {
        if (fsrs == null || legender == null || pData == null) return;

        if (isUpd) {
            isUpd = false;
            strMap = legender.apply(fsrs, maxCount);
        }

        // Labels stack downward from the top of the plot's height range; top is the running y of
        // the current label.
        int top = Range.round(pData.rangeH().getMin());
        // The width of one frequency step in pixels, used both to centre the marker on its bar and
        // to space the label away from it.
        int barWidth = Range.ceil(pData.rangeX().getMinInterv()*pData.coefsX().scale);
        for (var e : strMap) {
            FreqScanResult fsr = e.getKey();
            String str = e.getValue();
            int posX = Range.round(pData.coefsX().transformCoord(fsr.getFreqMHz()));
            int posY = Range.round(pData.coefsY().transformCoord(fsr.getRssi()));
            int cirX = posX + barWidth / 2;
            // Flips the transformed RSSI into screen y, counted from the top of the height range.
            int cirY = Range.round(pData.rangeH().getMax()) - posY;
            // Placement uses the size of the unformatted label, while the formatter is applied
            // only when the string is drawn.
            SizeRect strSize = painter.getStringSize(str);
            // For example, barWidth 12, coefficient 0.33 and posY 100 give min(1.98, 16.5) = 1.98,
            // which rounds up to a radius of 2.
            markerRad = Range.ceil(
                    Double.min(
                            barWidth * markerSizeCoef / 2,
                            posY * markerSizeCoef / 2));
            cirY += markerRad;

            //CIRCLE
            painter.setColor(markerBackColor);
            // A marker outside the height range is clamped to the nearer edge, judged by which
            // half of the range cirY falls in, so it stays fully visible.
            if (pData.rangeH().checkOutOfBounds(cirY)) {
                if (cirY > pData.rangeH().getRange() / 2.0) {
                    cirY = Range.round(pData.rangeH().getMax()) - markerRad - 1; //1 - для перекрытия границ маркера
                } else {
                    cirY = Range.round(pData.rangeH().getMin()) + markerRad + 1; //1 - для перекрытия границ маркера
                }
            }
            painter.fillCircle(cirX, cirY, markerRad);
            painter.setColor(markerBorderColor);
            painter.drawCircle(cirX, cirY, markerRad);

            int sigTypeColor = SigType.getColor(fsr.getType());
            // The label starts three bar widths right of the marker. If it would pass the right
            // edge, it is shifted left to end at that edge.
            int strX = cirX + 3 * barWidth;
            if (pData.rangeW().checkOutOfBounds(strX + strSize.getWidth())) {
                strX = Range.round(pData.rangeW().getMax()) - strSize.getWidth();
                // An entry whose label fits in neither place is skipped, and it does not advance
                // top.
                if (pData.rangeW().checkOutOfBounds(strX)) continue;
            }

            //LINE
            top += strSize.getHeight() / 2;
            // The shadow is the same line offset by one pixel down and right, drawn first so the
            // coloured line covers it.
            if (isShadow) {
                painter.setColor(shadowColor);
                painter.drawLine(cirX + 1, cirY + 1, strX + 1, top + 1);
            }
            painter.setColor(sigTypeColor);
            painter.drawLine(cirX, cirY, strX, top);

            //STRING
            top += strSize.getHeight() / 2;
            if (isShadow) {
                painter.setColor(shadowColor);
                painter.drawString(formater.apply(str), strX + 1, top + 1);
            }
            painter.setColor(sigTypeColor);
            painter.drawString(formater.apply(str), strX, top);

            // When the next label would pass the bottom, stacking starts again from the top of the
            // range.
            if (pData.rangeH().checkOutOfBounds(top + strSize.getHeight())) {
                top = Range.round(pData.rangeH().getMin());
            }
        }
    }

    public void setMarkerBorderColor(int markerBorderColor) {
        this.markerBorderColor = markerBorderColor;
    }

    public int getMarkerBorderColor() {
        return markerBorderColor;
    }

    public void setMarkerBackgroundColor(int markerBackColor) {
        this.markerBackColor = markerBackColor;
    }

    public int getMarkerBackgroundColor() {
        return markerBackColor;
    }

    public void setLegender(Legender legender) {
        this.legender = legender;
        isUpd = true;
    }

    public Legender getLegender() {
        return legender;
    }

    public void setMarkerSizeCoef(double markerSizeCoef) {
        this.markerSizeCoef = markerSizeCoef;
    }

    public double getMarkerSizeCoef() {
        return markerSizeCoef;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        isUpd = true;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setFormater(Function<String, String> formater) {
        this.formater = formater;
        isUpd = true;
    }
    private Function<String, String> formater = (s) -> s;

    public void setFsrs(Collection<FreqScanResult> fsrs) {
        this.fsrs = fsrs;
        isUpd = true;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public void setShadow(boolean shadow) {
        isShadow = shadow;
    }

    public void setRectColor(int color) {
        rectBackColor = color;
    }

    public int getRectColor() {
        return rectBackColor;
    }

    /**
     * Unlike paintContent, this does not need pData. The box is placed at the given absolute x and
     * y.
     */
    public void paintRectangleLegend(MatrixPainter painter, int x, int y, int horizMargins, int vertMargins) {
        if (fsrs == null || legender == null) return;

        if (isUpd) {
            isUpd = false;
            strMap = legender.apply(fsrs, maxCount);
        }

        List<String> strs = strMap.stream()
                .map(e -> formater.apply(e.getValue())).toList();

        List<Integer> colors = strMap.stream()
                .map(e -> e.getKey().getType().getColor()).toList();

        paintRectangleLegend(painter, x, y, strs, colors, horizMargins, vertMargins, rectBackColor);
    }

    /**
     * Works in two passes over the same collections, one to measure and one to draw. Each pass
     * stops at the end of the shorter of strs and colors.
     */
    public static void paintRectangleLegend(
            MatrixPainter painter,
            int x,
            int y,
            Collection<String> strs,
            Collection<Integer> colors,
            int horizMargins,
            int vertMargins,
            int backColor) {
        if (painter == null || strs == null || strs.isEmpty()) return;

        Iterator<String> sIter = strs.iterator();
        Iterator<Integer> cIter = colors.iterator();

        // Height is the sum of label heights with one margin above each label and one below the
        // last. For example, two labels 10 high with a margin of 2 give 2 + 12 + 12 = 26.
        int h = vertMargins;
        int w = Integer.MIN_VALUE;

        while(sIter.hasNext() && cIter.hasNext()) {
            String curStr = sIter.next();
            h += painter.getStringSize(curStr).getHeight() + vertMargins;
            // The box width is the widest label plus a margin on each side.
            int curW = painter.getStringSize(curStr).getWidth() + 2*horizMargins;
            if (curW > w) {
                w = curW;
            }
        }

        painter.setColor(backColor);
        painter.fillRect(x, y, w, h);

        int curH = 0;
        sIter = strs.iterator();
        cIter = colors.iterator();
        while(sIter.hasNext() && cIter.hasNext()) {
            String curStr = sIter.next();
            // Drawing y advances by the label height plus the margin before each draw, so each
            // string's baseline sits at the bottom of its slot.
            curH += painter.getStringSize(curStr).getHeight() + vertMargins;
            painter.setColor(cIter.next());
            painter.drawString(curStr, x + horizMargins, y + curH);
        }
    }

}
