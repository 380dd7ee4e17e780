/*
 * Builds the main Swing window: a row of icon buttons and a connection label above a vertical
 * split that holds the detections table and a bar chart of current signal levels. The window's
 * four handlers, plus those of a config window, are subscribed to the MainModel's listener list.
 * The model pushes MainEvent objects, and each handler checks the event's concrete type and
 * ignores the rest. Handlers that touch Swing move their work onto the event dispatch thread. The
 * connected flag is changed only by connection-state events; it gates the settings button, and
 * losing the connection disposes the config window.
 */
package ru.solvetra.AlissumDesktop.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainModel;
import ru.solvetra.AlissumDesktop.model.events.ChangeDetStateEvent;
import ru.solvetra.AlissumDesktop.model.events.DroneInOutTableEvent;
import ru.solvetra.AlissumDesktop.model.events.ScanResultBarDataEvent;
import ru.solvetra.AlissumDesktop.model.events.SendMsgErrorEvent;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.ui.impl.swing.SwingBarChartPlotter;

public class MainFrame extends javax.swing.JFrame {

  Logger log = LoggerFactory.getLogger(MainFrame.class);

  MainModel model;

  /**
   * Starts false and becomes true only when a CONNECTED state event arrives;
   * jb_configActionPerformed reads it.
   */
  boolean connected = false;

  //Дочерние окна
  LoggerFrame loggerFrame;
  /**
   * Created hidden in the constructor and never cleared here, so showByConnectionStatus can always
   * dispose it.
   */
  ConfigFrame cfgFrame;

  /**
   * Shares the model's bar data object; bar events only trigger a redraw of it.
   */
  SwingBarChartPlotter barPlotter;

  public MainFrame(MainModel model) {
    this.model = model;

    //Инициализация графика уровней сигналов
    barPlotter = new SwingBarChartPlotter(model.getBarData());
    // Fixes the vertical axis range to -105..-75 and turns on grid lines.
    barPlotter.getjPlotter().setBordersY(-105.0, -75.0);
    barPlotter.getjPlotter().setGrid(true);

    // barPlotter must exist before this call, because initComponents adds it to the signals panel.
    initComponents();
    this.setLocationRelativeTo(null);
    this.pack();

    // Built up front, though hidden, so its listeners receive model events from the start.
    cfgFrame = new ConfigFrame(model.getConfigModel());
    cfgFrame.setLocationRelativeTo(this);
    cfgFrame.setVisible(false); //TODO пересмотреть, нужно ли

    for (Consumer<MainEvent> lis : cfgFrame.getAllListeners()) {
      this.model.addListener(lis);
    }

    for (Consumer<MainEvent> lis : getAllListeners()) {
      this.model.addListener(lis);
    }

    jtb_mute_sound.setVisible(false); //TODO разобраться

    //Центрируем значения в таблице
    DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    jt_drone_in_out.setDefaultRenderer(String.class, centerRenderer);
    jt_drone_in_out.setDefaultRenderer(SigType.class, centerRenderer);
    jt_drone_in_out.setDefaultRenderer(Integer.class, centerRenderer);
    jt_drone_in_out.setDefaultRenderer(Float.class, centerRenderer);
  }


  @SuppressWarnings("unchecked")
  private void initComponents() {//GEN-BEGIN:initComponents
    jtb_mute_sound = new JToggleButton();
    jb_config = new JButton();
    jb_logger_frame = new JButton();
    jb_findDev = new JButton();
    jSplitPane1 = new JSplitPane();
    jScrollPane1 = new JScrollPane();
    jt_drone_in_out = new JTable();
    jp_current_sigs = new JPanel();
    jl_connectionState = new JLabel();

    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    setTitle("AlissumDesktop");
    // Images load from the classpath root; a missing resource yields a null URL and the icon
    // constructor fails.
    setIconImage(new ImageIcon(getClass().getResource("/logo-sq.png")).getImage());
    setMinimumSize(new Dimension(200, 200));
    setPreferredSize(new Dimension(700, 400));
    getContentPane().setLayout(new GridBagLayout());

    jtb_mute_sound.setIcon(new ImageIcon(getClass().getResource("/snd_30.png")));
    jtb_mute_sound.setMinimumSize(new Dimension(32, 32));
    jtb_mute_sound.setPreferredSize(new Dimension(32, 32));
    getContentPane().

    add (jtb_mute_sound, new GridBagConstraints());

    jb_config.setIcon(new ImageIcon(getClass().getResource("/cfg_30.png")));
    jb_config.setToolTipText("Настройки");
    jb_config.setMinimumSize(new Dimension(32, 32));
    jb_config.setPreferredSize(new Dimension(32, 32));
    jb_config.addActionListener(this::jb_configActionPerformed);
    getContentPane().

    add (jb_config, new GridBagConstraints());

    jb_logger_frame.setIcon(new ImageIcon(getClass().getResource("/log-icon.png")));
    jb_logger_frame.setToolTipText("Окно лога");
    jb_logger_frame.setMinimumSize(new Dimension(32, 32));
    jb_logger_frame.setPreferredSize(new Dimension(32, 32));
    jb_logger_frame.addActionListener(this::jb_logger_frameActionPerformed);
    getContentPane().

    add (jb_logger_frame, new GridBagConstraints());

    jb_findDev.setIcon(new ImageIcon(getClass().getResource("/usb-symbol_30.png")));
    jb_findDev.setToolTipText("Подключить устройство");
    jb_findDev.setMinimumSize(new Dimension(32, 32));
    jb_findDev.setOpaque(true);
    jb_findDev.setPreferredSize(new Dimension(32, 32));
    jb_findDev.addActionListener(this::jb_findDevActionPerformed);
    getContentPane().

    add (jb_findDev, new GridBagConstraints());

    // Yellow marks "not connected yet"; onChangeDetStateEvent switches it to green on connect and
    // red on disconnect.
    jb_findDev.

    setBackground (Color.YELLOW);

    // In a vertical split the "left" component is the top pane and the "right" one the bottom,
    // with the divider 100 px from the top.
    jSplitPane1.setDividerLocation(100);
    jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

    jScrollPane1.setBorder(BorderFactory.createTitledBorder("Таблица текущих обнаружений"));
    jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    jt_drone_in_out.setFont(new Font("sansserif", Font.BOLD, 13)); // NOI18N
    // Empty placeholder with six headers; a drone table event replaces the whole model, headers
    // included.
    jt_drone_in_out.setModel(new DefaultTableModel(
        new Object[][]{
        },
        new String[]{
            "Номер обнаружения",
            "Частота",
            "Тип",
            "Время",
            "Состояние",
            "Длительность"
        }
    ));
    jt_drone_in_out.setEditingColumn(0);
    jt_drone_in_out.setEditingRow(0);
    jt_drone_in_out.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    jt_drone_in_out.setMinimumSize(new Dimension(200, 100));
    // Stretches the table to the viewport height so an empty table still fills the scroll area.
    jt_drone_in_out.setFillsViewportHeight(true);
    jt_drone_in_out.setRowHeight(30);
    jt_drone_in_out.getTableHeader().setReorderingAllowed(false);
    jt_drone_in_out.setVerifyInputWhenFocusTarget(false);
    jScrollPane1.setViewportView(jt_drone_in_out);
    var headerFont = jt_drone_in_out.getTableHeader().getFont();
    // Keeps the header's font family and size, and only makes it bold.
    Font boldHeaderFont = new Font(headerFont.getFontName(), Font.BOLD, headerFont.getSize());
    jt_drone_in_out.getTableHeader().
    setFont (boldHeaderFont);

    jSplitPane1.setLeftComponent(jScrollPane1);

    jp_current_sigs.setBorder(BorderFactory.createTitledBorder("Текущие сигналы"));
    jp_current_sigs.setMinimumSize(new Dimension(200, 100));
    jp_current_sigs.setPreferredSize(new Dimension(700, 100));
    jp_current_sigs.setLayout(new GridBagLayout());

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jp_current_sigs.add (barPlotter, gridBagConstraints);

    jSplitPane1.setRightComponent(jp_current_sigs);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Spans the 12 columns of row 0, through the label's column 11, so the split runs the full
    // width.
    gridBagConstraints.gridwidth = 12;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    getContentPane().

    add (jSplitPane1, gridBagConstraints);

    jl_connectionState.setText("Устройство не подключено");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 11;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    // Keeps the label 20 px from the right edge of its cell.
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    getContentPane().

    add (jl_connectionState, gridBagConstraints);

    pack();
  }//GEN-END:initComponents

  /**
   * Reuses an open logger window by restoring and raising it. Otherwise it builds one, subscribes
   * two model listeners, and on windowClosing removes them and clears the field so the next click
   * builds a fresh window.
   */
  private void jb_logger_frameActionPerformed(
      ActionEvent evt) {//GEN-FIRST:event_jb_logger_frameActionPerformed
    if (loggerFrame != null) {
      loggerFrame.setVisible(true);
      loggerFrame.setState(JFrame.NORMAL);
      loggerFrame.toFront();
      return;
    }
    loggerFrame = new LoggerFrame(model.getMatrixData(), model.getBarData());
    loggerFrame.setLocationRelativeTo(this);
    loggerFrame.setVisible(true);
    // Each method reference creates a new object, so these exact instances are kept for
    // removeListener to match.
    Consumer<MainEvent> barListener = loggerFrame::onScanResultBarDataEvent;
    Consumer<MainEvent> matrixListener = loggerFrame::onScanResultMatrixDataEvent;
    model.addListener(barListener);
    model.addListener(matrixListener);

    loggerFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        model.removeListener(barListener);
        model.removeListener(matrixListener);
        loggerFrame = null;
      }
    });
  }//GEN-LAST:event_jb_logger_frameActionPerformed

  private void jb_configActionPerformed(
      ActionEvent evt) {//GEN-FIRST:event_jb_configActionPerformed
    // Does nothing while disconnected. Listeners are added again only when a new ConfigFrame is
    // built.
    if (connected) {
      if (cfgFrame != null) {
        cfgFrame.setVisible(true);
        cfgFrame.setState(JFrame.NORMAL);
        cfgFrame.toFront();
        return;
      }
      cfgFrame = new ConfigFrame(model.getConfigModel());
      cfgFrame.setLocationRelativeTo(this);
      cfgFrame.setVisible(true);

      for (Consumer<MainEvent> lis : cfgFrame.getAllListeners()) {
        model.addListener(lis);
      }
    }
  }//GEN-LAST:event_jb_configActionPerformed

  private void jb_findDevActionPerformed(
      ActionEvent evt) {//GEN-FIRST:event_jb_findDevActionPerformed
    // Runs the device search off the event dispatch thread so the window stays responsive; each
    // click starts another thread, and results arrive later as model events.
    new Thread(() -> {
      model.findDev();
    }).start();
  }//GEN-LAST:event_jb_findDevActionPerformed

  //перерисовка
  private void onDroneTableEvent(MainEvent mainEvent) {
    if (mainEvent instanceof DroneInOutTableEvent event) {
      SwingUtilities.invokeLater(() -> {
        // Replaces the whole table model with the one carried by the event, on the event dispatch
        // thread.
        jt_drone_in_out.setModel(event.getDroneInOutTableModel());
        jt_drone_in_out.updateUI();
      });
    }
  }

  private void onChangeDetStateEvent(MainEvent mainEvent) {
    // Model events may arrive on any thread; the handler re-posts itself so its body runs on the
    // event dispatch thread. Events of other types are re-posted too, then ignored.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> onChangeDetStateEvent(mainEvent));
      return;
    }
    if (mainEvent instanceof ChangeDetStateEvent event) {

      ChangeDetStateEvent.Type type = event.getType();

      // Resets to "not connected" and yellow first, so every type except CONNECTED leaves
      // connected false. For example, DISCONNECTED gives false, a red button and an alert.
      connected = false;
      log.debug(type.name());
      jl_connectionState.setText(type.getStr());

      jb_findDev.setBackground(Color.YELLOW);

      if (type == ChangeDetStateEvent.Type.CONNECTED) {
        jb_findDev.setBackground(Color.GREEN);
        connected = true;
      }

      if (type == ChangeDetStateEvent.Type.DISCONNECTED) {
        alert("Состояние подключения", type.getStr());
        jb_findDev.setBackground(Color.RED);
      }
      // Runs after every state event, so any non-CONNECTED state closes the config window.
      showByConnectionStatus();
    }
  }

  private void showByConnectionStatus() {
    if (!connected) {
      // cfgFrame is never null here, because the constructor creates it before these listeners are
      // registered.
      cfgFrame.dispose();
    }
  }

  private void onSendMsgErrorEvent(MainEvent mainEvent) {
    if (mainEvent instanceof SendMsgErrorEvent event) {
      alert("Ошибка отправки сообщения", event.getMessage());
    }
  }

  /**
   * Builds new method-reference instances on each call into an immutable list. Only the instances
   * from a given call can later be removed from the model.
   */
  public List<Consumer<MainEvent>> getAllListeners() {
    return List.of(
        this::onChangeDetStateEvent,
        this::onScanResultBarDataEvent,
        this::onDroneTableEvent,
        this::onSendMsgErrorEvent
    );
  }

  private void onScanResultBarDataEvent(MainEvent mainEvent) {
    if (mainEvent instanceof ScanResultBarDataEvent event) {
      SwingUtilities.invokeLater(() -> {
                                   // The plotter reads the shared bar data directly, so the event
                                   // is only a signal to repaint.
                                   barPlotter.updateUI();
                                 }

      );
    }
  }

  private void alert(String title, String msg) {
    alert(this, title, msg);
  }

  /**
   * Posts the dialog to the event dispatch thread and returns at once, so callers on any thread
   * are not blocked. The dialog is centered on the parent.
   */
  public static void alert(Component parent, String title, String msg) {
    SwingUtilities.invokeLater(() -> {
                                 JOptionPane.showMessageDialog(
                                     parent,
                                     msg,
                                     title,
                                     JOptionPane.INFORMATION_MESSAGE); //INFORMATION_MESSAGE - иконка инфо
                               }
    );
  }

  /**
   * Assigned in initComponents; they are null until it runs.
   */
  private JScrollPane jScrollPane1;
  private JSplitPane jSplitPane1;
  private JButton jb_config;
  private JButton jb_findDev;
  private JButton jb_logger_frame;
  private JLabel jl_connectionState;
  private JPanel jp_current_sigs;
  private JTable jt_drone_in_out;
  private JToggleButton jtb_mute_sound;


}
