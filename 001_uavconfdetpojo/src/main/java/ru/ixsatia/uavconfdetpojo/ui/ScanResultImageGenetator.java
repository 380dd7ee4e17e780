/*
 * Renders matrix data offscreen into a new ARGB image of w by h pixels, using the Swing painter
 * and a matrix plotter, then releases the graphics context.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import ru.ixsatia.uavconfdetpojo.ui.impl.swing.MatrixPainterSwingImpl;

public class ScanResultImageGenetator {
	
	public static BufferedImage create(ScanResultMatrixData matrixData, int w, int h) {
		// Changes the caller's data object, so Y values become seconds since the earliest scan
		// added.
		matrixData.setAbsotuleEpoch(false);
		
		BufferedImage bitmap = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
		MatrixPainterSwingImpl painter = new MatrixPainterSwingImpl();
		Graphics2D graphics = bitmap.createGraphics();
		painter.setGraphics(graphics);
		painter.initPaint();
		
		JMatrixPlotter plotter = new JMatrixPlotter(matrixData);
		plotter.setFormaterX(d->d.intValue() + " ");
		// Formats seconds as h:mm:ss, so 3725 becomes 1:02:05.
		plotter.setFormaterY(d-> String.format(
			Locale.ROOT, "%d:%02d:%02d",
			d.intValue() / 3600,
			(d.intValue() % 3600) / 60,
			d.intValue() % 60
		));
		plotter.paintContent(painter, 0, 0, w, h);
		graphics.dispose();
		return bitmap;
	}
}
