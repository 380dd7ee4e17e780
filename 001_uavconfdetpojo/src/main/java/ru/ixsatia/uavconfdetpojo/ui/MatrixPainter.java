/*
 * Drawing surface the plotters paint through, with helpers that pack and unpack 24-bit RGB colors.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public interface MatrixPainter {
    public void initPaint();

    public void setColor(int color);

    public void fillRect(int x, int y, int w, int h);

    public void drawLine(int x1, int y1, int x2, int y2);

    public void drawLine(int x1, int y1, int x2, int y2, float w);

    public void drawGappedLine(int x1, int y1, int x2, int y2);

    public void drawCircle(int x, int y, int r);

    public void fillCircle(int x, int y, int r);

    public void drawString(String str, int mx, int my);

    public SizeRect getStringSize(String msg);

    public void translate(int tx, int ty);

    public void flush();

    public void setFontSizePt(float size);

    public float getFontSizePt();

    /**
     * Goes through getColor, so any channel outside 0 to 255 throws IllegalArgumentException.
     */
    public default void setColor(int r, int g, int b) {
        setColor(getColor(r, g, b));
    }

    public static int getColor(int r, int g, int b) {
        if (r > 255 || g > 255 || b > 255 || r < 0 || g < 0 || b < 0) {
            throw new IllegalArgumentException("Color parameter outside of expected range!");
        }
        // Red goes in bits 16 to 23, green in 8 to 15 and blue in 0 to 7, so (255, 128, 0) packs
        // to 0xFF8000.
        return (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF) << 0;
    }

    /**
     * Returns red, green and blue in that order; bits above 23 are dropped, so 0xFF8000 gives
     * {255, 128, 0}.
     */
    public static int[] getColor(int rgb) {
        int[] arr = new int[3];
        long unsigRGB = Integer.toUnsignedLong(rgb);
        arr[0] = (int) ((unsigRGB >> 16) & 0xFF);
        arr[1] = (int) ((unsigRGB >> 8) & 0xFF);
        arr[2] = (int) ((unsigRGB >> 0) & 0xFF);
        return arr;
    }
}
