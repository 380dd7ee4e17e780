/*
 * Window that shows a waterfall of scans above a bar chart of current signal levels in a vertical
 * split. The plotters draw the data objects passed to the constructor. Each event handler only
 * schedules a repaint when the event has its matching type, so the data must already be updated
 * when the event arrives.
 */
package ru.solvetra.AlissumDesktop.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultBarDataEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultMatrixDataEvent;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultBarData;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultMatrixData;
import ru.ixsatia.uavconfdetpojo.ui.impl.swing.SwingBarChartPlotter;
import ru.ixsatia.uavconfdetpojo.ui.impl.swing.SwingMatrixPlotter;

/**
 * Окно лога: водопад сканирований этого сеанса и уровни сигналов текущего скана
 */
public class LoggerFrame extends JFrame {

    SwingMatrixPlotter matrixPlotter;
    SwingBarChartPlotter barPlotter;

    public LoggerFrame(ScanResultMatrixData matrixData, ScanResultBarData barData) {
        //водопад: по X частота МГц, по Y время скана
        matrixPlotter = new SwingMatrixPlotter(matrixData);
        // Frequency labels are cut to whole numbers, followed by a space.
        matrixPlotter.getjPlotter().setFormaterX(d -> d.intValue() + " ");
        // Y values are seconds since the epoch, times 1000 for the milliseconds Date expects; 3600
        // shows as 01:00:00 in UTC, shifted by the local time zone.
        matrixPlotter.getjPlotter().setFormaterY(d -> new SimpleDateFormat("HH:mm:ss").format(new Date(d.longValue() * 1000)));

        barPlotter = new SwingBarChartPlotter(barData);
        // Fixes the Y axis of the bar chart to the span from -105 to -75; values outside it fall
        // beyond the drawn range.
        barPlotter.getjPlotter().setBordersY(-105.0, -75.0);
        barPlotter.getjPlotter().setGrid(true);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Окно лога");
        // getResource returns null if the icon is missing from the classpath, and the ImageIcon
        // constructor then throws.
        setIconImage(new ImageIcon(getClass().getResource("/logo-sq.png")).getImage());
        setMinimumSize(new Dimension(200, 200));
        setPreferredSize(new Dimension(700, 500));

        JPanel jp_log = new JPanel(new BorderLayout());
        jp_log.setBorder(BorderFactory.createTitledBorder("Лог сканирований"));
        jp_log.add(matrixPlotter, BorderLayout.CENTER);

        JPanel jp_current_sigs = new JPanel(new BorderLayout());
        jp_current_sigs.setBorder(BorderFactory.createTitledBorder("Текущие сигналы"));
        jp_current_sigs.add(barPlotter, BorderLayout.CENTER);

        JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jp_log, jp_current_sigs);
        // The log panel gets 70% of any extra height, the current signals panel the rest.
        jSplitPane.setResizeWeight(0.7);
        getContentPane().add(jSplitPane, BorderLayout.CENTER);

        pack();
    }

    public void onScanResultBarDataEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ScanResultBarDataEvent) {
            // invokeLater lets these handlers be called from any thread while the repaint itself
            // is queued on the Swing event thread.
            SwingUtilities.invokeLater(barPlotter::repaint);
        }
    }

    public void onScanResultMatrixDataEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ScanResultMatrixDataEvent) {
            SwingUtilities.invokeLater(matrixPlotter::repaint);
        }
    }
}
