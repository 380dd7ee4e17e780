/*
 * Swing panel that draws a matrix plot through an offscreen image. On each paint it makes sure the
 * image matches the panel size, points a MatrixPainterSwingImpl at the image's Graphics, lets a
 * JMatrixPlotter built from the given MatrixData fill the whole area, and then blits the image
 * onto the panel.
 */
package ru.ixsatia.uavconfdetpojo.ui.impl.swing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import ru.ixsatia.uavconfdetpojo.ui.JMatrixPlotter;
import ru.ixsatia.uavconfdetpojo.ui.MatrixData;

public class SwingMatrixPlotter extends JPanel {
    BufferedImage img;
    JMatrixPlotter jPlotter;
    MatrixPainterSwingImpl painter;

    int w;
    int h;

    public SwingMatrixPlotter(MatrixData matrixData) {
        jPlotter = new JMatrixPlotter(matrixData);
        painter = new MatrixPainterSwingImpl();
    }

    @Override
    public void paint(Graphics g) {
        w = getWidth();
        h = getHeight();
        if (img == null || h != img.getHeight() || w != img.getWidth()) {
            // An opaque three-byte image is enough here, since nothing is layered on top of the
            // plot.
            img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        }

        Graphics imgGraphics = img.getGraphics();
        painter.setGraphics(imgGraphics);
        // The plot is given the full panel rectangle, starting at (0, 0).
        jPlotter.paintContent(painter, 0, 0, w, h);
        imgGraphics.dispose();

        g.drawImage(img, 0, 0, null);
    }

    public JMatrixPlotter getjPlotter() {
        return jPlotter;
    }

    public MatrixPainterSwingImpl getPainter() {
        return painter;
    }

}
