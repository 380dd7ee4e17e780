/*
 * Swing table model that shows the EW targets of one output, one row per target. The five columns
 * are frequency range, signal type, detect time, level and EW time. The target list is held by
 * reference, so targets the collector appends to it appear after fireTableDataChanged.
 */
package ru.solvetra.AlissumDesktop.model.config;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.SigType;

public class ConfigEwTableModel extends AbstractTableModel {
    int outId;
    List<EwTarget> configEw;
    /**
     * Positions here must line up with head and with the cases in getValueAt.
     */
    Class[] columnClasses = {String.class, SigType.class, Integer.class, Integer.class, Integer.class};

    String[] head = {"Диап.", "Тип", "Время детект.", "Уровень", "Время РЭБ"};

    public ConfigEwTableModel(int outId, List<EwTarget> configEw) {
        this.outId = outId;
        this.configEw = configEw;
    }

    public void setConfigEw(List<EwTarget> configEw) {
        this.configEw = configEw;
    }

    public List<EwTarget> getConfigEw() {
        return configEw;
    }

    public int getOutId() {
        return outId;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public int getRowCount() {
        return configEw.size();
    }

    @Override
    public int getColumnCount() {
        return head.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return head[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return switch (columnIndex) {
            // Both frequencies are cast to int before they are joined, so a minimum of 2350.7 and
            // a maximum of 2550 show as 2350-2550.
            case 0 -> (int) configEw.get(rowIndex).getFreqMin() + "-" + (int) configEw.get(rowIndex).getFreqMax();
            case 1 -> configEw.get(rowIndex).getSigType().getViewName();
            case 2 -> configEw.get(rowIndex).getTimeSecOfDetect();
            case 3 -> configEw.get(rowIndex).getLvlOver();
            case 4 -> configEw.get(rowIndex).getTimeout();
            default -> null;
        };
    }
}
