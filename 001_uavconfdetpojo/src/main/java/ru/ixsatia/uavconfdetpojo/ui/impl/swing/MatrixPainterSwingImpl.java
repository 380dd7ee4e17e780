/*
 * Adapts the MatrixPainter drawing calls onto a Java2D Graphics2D, so plotting code can draw
 * rectangles, lines, circles and text without touching AWT itself. The owner must call setGraphics
 * before any other method, and again whenever the target surface changes, because every call goes
 * straight to the held context. Calls that need a special stroke save the current stroke and put
 * it back afterwards, so they leave no lasting change behind.
 */
package ru.ixsatia.uavconfdetpojo.ui.impl.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import ru.ixsatia.uavconfdetpojo.ui.MatrixPainter;
import ru.ixsatia.uavconfdetpojo.ui.SizeRect;

public class MatrixPainterSwingImpl implements MatrixPainter {
    /**
     * Stays null until setGraphics runs; every other method dereferences it.
     */
    Graphics2D g;

    @Override
    public void initPaint() {
        // Turns on antialiasing for shapes and for text; these hints stay on the context for all
        // later calls.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    @Override
    public void setColor(int rgb) {
        // Color(int) reads only the low 24 bits as RGB, so any alpha in bits 24–31 is ignored and
        // the colour is always opaque.
        g.setColor(new Color(rgb));
    }

    @Override
    public void fillRect(int x0, int y0, int w, int h) {
        g.fillRect(x0, y0, w, h);
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1) {
        g.drawLine(x0, y0, x1, y1);
    }

    @Override
    public void drawLine(int x0, int y0, int x1, int y1, float width) {
        // The previous stroke is restored after drawing, so the width applies to this one line
        // only.
        Stroke existed = g.getStroke();
        g.setStroke(new BasicStroke(width));
        g.drawLine(x0, y0, x1, y1);
        g.setStroke(existed);
    }

    @Override
    public void drawGappedLine(int x0, int y0, int x1, int y1) {
        Stroke existed = g.getStroke();
        // The dash pattern draws 10 units and then leaves a 5-unit gap, repeating from phase 0, on
        // a 2-unit butt-capped stroke.
        float[] dash1 = new float[] {10.f, 5f};
        g.setStroke(new BasicStroke(2.f,
                BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER,
                10.f,
                dash1,
                0.f));
        g.drawLine(x0, y0, x1, y1);
        g.setStroke(existed);
    }

    @Override
    public void drawString(String str, int x0, int y0) {
        g.drawString(str, x0, y0);
    }

    @Override
    public SizeRect getStringSize(String str) {
        FontMetrics fm = g.getFontMetrics();

        // Both dimensions are truncated by the int cast, so a width of 42.8 becomes 42.
        return new SizeRect((int)fm.getStringBounds(str, g).getWidth(),
                (int)fm.getStringBounds(str, g).getHeight());
    }

    public void setGraphics(Graphics gr) {
        // A Graphics that is not a Graphics2D makes this cast throw ClassCastException.
        g = (Graphics2D)gr;
    }

    @Override
    public void translate(int x, int y) {
        g.translate(x, y);
    }

    /**
     * Does nothing, because every call has already drawn directly on the Graphics.
     */
    @Override
    public void flush() {
    }

    @Override
    public void drawCircle(int x, int y, int r) {
        // Converts a centre and radius into the bounding box drawOval needs: centre (10, 10) with
        // r = 5 gives the box at (5, 5), size 10 × 10.
        g.drawOval(x-r, y-r, 2*r, 2*r);
    }

    @Override
    public void fillCircle(int x, int y, int r) {
        g.fillOval(x-r, y-r, 2*r, 2*r);
    }

    @Override
    public void setFontSizePt(float sizePt) {
        Font currentFont = g.getFont();
        // deriveFont(float) changes only the size and keeps the family and style.
        Font newFont = currentFont.deriveFont(sizePt);
        g.setFont(newFont);
    }

    @Override
    public float getFontSizePt() {
        return g.getFont().getSize2D();
    }


}
