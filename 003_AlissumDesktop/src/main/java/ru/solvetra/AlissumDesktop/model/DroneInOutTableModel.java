/*
 * Swing table model that shows drone detection messages one per row: number, frequency, signal
 * type, start time, status and elapsed duration. MainModel replaces the whole list after each scan
 * through setDroneDetectionsList. A 200 ms Swing timer keeps refreshing the table so the duration
 * column keeps counting. The list is null until setDroneDetectionsList or clear runs, so row
 * counts and addRow need one of them first.
 */
package ru.solvetra.AlissumDesktop.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import ru.ixsatia.uavconfdetpojo.DroneDetectionStatus;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.DroneDetectionMsg;

public class DroneInOutTableModel extends AbstractTableModel {

    public DroneInOutTableModel() {
        // The timer fires on the event dispatch thread, and each full refresh makes getValueAt
        // recompute the duration from the current clock.
        Timer timer = new Timer(200, e -> {
            this.fireTableDataChanged();
        });
        timer.start();
    }

    /**
     * Entries line up by index with head, and JTable uses them to pick a renderer per column.
     */
    Class[] columnClasses = new Class[]{Integer.class, Float.class, SigType.class, String.class, String.class, String.class};
    private List<DroneDetectionMsg> droneDetectionsList;
    String[] head = new String[]{"Номер обнаружения", "Частота", "Тип", "Время", "Состояние", "Длительность"}; //список заголовков таблицы

    @Override
    public Class<?> getColumnClass(int columnIndex) { //параметр нужен, чтобы  реализовать разные типы данных разными для разных столбцов
        return columnClasses[columnIndex];
    }

    @Override
    public int getRowCount() {
        return droneDetectionsList.size();
    }

    @Override
    public int getColumnCount() {
        return head.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return head[columnIndex];
    }

    public void addRow(DroneDetectionMsg u) {
        droneDetectionsList.add(u); //добавляем значение в список
        fireTableRowsInserted(droneDetectionsList.size() - 1, droneDetectionsList.size() - 1); //получатели рассылки оповещаются о том, что ТАБЛИЦА ИЗМЕНИЛАСЬ.
        // Здесь мы передаем данные по изменению: изменение вставкой строки и по какому индексу строка была вставлена
    }

    public void delRow(int rowIndex) { //метод для удаления одной строки таблицы
        // Later rows shift up, so the numbers shown in column 0 of those rows drop by one.
        droneDetectionsList.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
    }

    public void setDroneDetectionsList(List<DroneDetectionMsg> droneDetectionsList) {
        // The list is copied, so later changes to the caller's list do not reach the table.
        this.droneDetectionsList = new ArrayList<>(droneDetectionsList);
        fireTableDataChanged();
    }

    public void clear() {
        droneDetectionsList = new ArrayList<>();
        fireTableDataChanged();
    }

    public List<DroneDetectionMsg> getDroneDetectionsList() {
        // Returns the internal list itself, so changes made through it fire no table events.
        return droneDetectionsList;
    }

    private String getStatus(int i) {
        DroneDetectionStatus dds = droneDetectionsList.get(i).getStatus();
        String s;
        // Any status other than the two handled ones gets the unknown label, and a null status
        // throws NullPointerException at the switch.
        switch (dds) {
            case DRONE_IN:
                s = "Обнаружение";
                break;
            case DRONE_OUT:
                s = "Завершен"; break;
            default:
                s = "Неизвестный статус";
        }
        return s;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object o;
        switch (columnIndex) {
            case 0:
                // The number is the 1-based row position, not a stored id, so it changes whenever
                // the list is replaced.
                o = rowIndex + 1;
                break;
            case 1:
                o = droneDetectionsList.get(rowIndex).getData().getFreqMHz();
                break;
            case 2:
                o = droneDetectionsList.get(rowIndex).getData().getSigType();
                break;
            case 3:
                o = zonedTimeFormatter.apply(droneDetectionsList.get(rowIndex).getData().getStartEpoch());
                break;
            case 4:
                o = getStatus(rowIndex);
                break;
            case 5:
                // Elapsed seconds since the detection started, for example 3725 seconds gives
                // 01:02:05.
                o = absTimeFormatter(System.currentTimeMillis()/1000 - droneDetectionsList.get(rowIndex).getData().getStartEpoch());
                break;
            default:
                o = null;
        }
        return o;
    }

    /**
     * The epoch is in seconds, so it is multiplied by 1000 for Date and shown in the JVM's default
     * time zone.
     */
    private Function<Long, String> zonedTimeFormatter = v -> new SimpleDateFormat("HH:mm:ss").format(new Date(v * 1000));
    private String absTimeFormatter(long epochSeconds) {
        long h = epochSeconds / 3600;
        // Hours wrap at 24, so 90000 seconds shows as 01:00:00. A start time ahead of the local
        // clock gives negative fields.
        h %= 24;
        long m = epochSeconds % 3600 / 60;
        long s = epochSeconds % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

}
