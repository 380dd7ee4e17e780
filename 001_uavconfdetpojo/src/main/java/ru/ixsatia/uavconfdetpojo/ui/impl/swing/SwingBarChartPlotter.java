/*
 * Swing panel that renders a bar chart and its legend into an offscreen image and then copies that
 * image onto the screen. Each paint hands the image's Graphics to a shared MatrixPainterSwingImpl,
 * lets the JBarChartPlotter fill the whole panel, and then has the JLegendRenderer draw over it
 * from the plotter's current data. The getters expose the image and the helpers.
 */
package ru.ixsatia.uavconfdetpojo.ui.impl.swing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import ru.ixsatia.uavconfdetpojo.ui.BarChartData;
import ru.ixsatia.uavconfdetpojo.ui.JBarChartPlotter;
import ru.ixsatia.uavconfdetpojo.ui.legend.JLegendRenderer;

public class SwingBarChartPlotter extends JPanel {
    BufferedImage img;
    JBarChartPlotter jPlotter;
    MatrixPainterSwingImpl painter;
    JLegendRenderer jLegendRenderer;

    int w;
    int h;

    public SwingBarChartPlotter(BarChartData barChartData) {
        this(new JBarChartPlotter(barChartData));
    }

    public SwingBarChartPlotter(JBarChartPlotter jPlotter) {
        this.jPlotter = jPlotter;
        painter = new MatrixPainterSwingImpl();
        jLegendRenderer = new JLegendRenderer();
    }

    @Override
    public void paint(Graphics g) {
        w = getWidth();
        h = getHeight();
        // The image is reused while the panel keeps its size and is reallocated only when the
        // width or height changes.
        if (img == null || h != img.getHeight() || w != img.getWidth()) {
            // This image type has an alpha channel, unlike the one in the matrix panel.
            img = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        }

        Graphics imgGraphics = img.getGraphics();
        painter.setGraphics(imgGraphics);
        // The chart must be painted before the legend, so the legend is drawn on top of it.
        jPlotter.paintContent(painter, 0, 0, w, h);

        // legend
        jLegendRenderer.init(jPlotter.getPlotterData());
        jLegendRenderer.paintContent(painter);
        // Releases the image context only after both painters are done, because the painter still
        // holds a reference to it.
        imgGraphics.dispose();

        g.drawImage(img, 0, 0, null);
    }

    public BufferedImage getImg() {
        return img;
    }

    public JBarChartPlotter getjPlotter() {
        return jPlotter;
    }

    public MatrixPainterSwingImpl getPainter() {
        return painter;
    }

    public JLegendRenderer getjLegendRenderer() {
        return jLegendRenderer;
    }
}
