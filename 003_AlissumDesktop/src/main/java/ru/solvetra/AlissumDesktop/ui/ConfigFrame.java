/*
 * Builds and runs a Swing settings window for scan mode, selection, attenuation, detection ranges,
 * detected signal types, signalling and EW targets. Data moves two ways through the
 * ConfigCoordinator. The on...Event handlers returned by getAllListeners rebuild widgets and
 * models from incoming events. User actions read widget state and pass it to the matching
 * coordinator model on a new thread. Most optional panels stay hidden after construction until
 * their update event shows them. The checkbox maps, the exclusion map and the list of EW target
 * editors are refilled by the update handlers and read back by the user-action paths.
 */
package ru.solvetra.AlissumDesktop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.BoundedRangeModel;
import javax.swing.Box;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.config.ConfigAiPriorModel;
import ru.solvetra.AlissumDesktop.model.config.ConfigAttenuationModel;
import ru.solvetra.AlissumDesktop.model.config.ConfigCoordinator;
import ru.solvetra.AlissumDesktop.model.config.ConfigEwTableModel;
import ru.solvetra.AlissumDesktop.model.config.ConfigIndicationModel;
import ru.solvetra.AlissumDesktop.model.config.ConfigVoiceModel;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigAiPriorUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigAttenuationUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigDetModeUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigEwUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigIndicationUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigRangesUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigSigTypesUpdateEvent;
import ru.solvetra.AlissumDesktop.model.events.config.ConfigVoiceUpdateEvent;
import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.EwOutput;
import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.FreqDiapBool;
import ru.ixsatia.uavconfdetpojo.HeadMode;
import ru.ixsatia.uavconfdetpojo.SigType;

/**
 * Widgets are created once in initComponents. After that, the update handlers swap combo and
 * slider models and rebuild child panels in place; the frame itself is never recreated.
 */
public class ConfigFrame extends javax.swing.JFrame {
    /**
     * Source of every config model this frame reads and writes. Each action asks it for the model
     * again, so the frame keeps no model references of its own.
     */
    ConfigCoordinator configCoordinator;
    /**
     * Maps each range checkbox to the FreqDiap it stands for. It is keyed by the box, so an equal
     * FreqDiap appearing in two groups still gets two entries. It is cleared and refilled on every
     * ranges update and read by getActiveDiaps.
     */
    private Map<JCheckBox, FreqDiap> freqModeCheckMap = new HashMap<>();
    /**
     * For each range checkbox, holds the other boxes of its own group, meaning one inner list of
     * getAllProtoRanges. Example: group [A,B,C] gives A→[B,C], B→[A,C], C→[A,B]. A group of one
     * maps to an empty list, so checking that box clears nothing.
     */
    Map<JCheckBox, List<JCheckBox>> excludeCheckMap = new HashMap<>();
    /**
     * Signal type to its checkbox, refilled on every sig-types update. getSelectedTypes reads the
     * checked state from here.
     */
    private Map<SigType, JCheckBox> sigTypeCheckBoxMap = new HashMap<>();
    /**
     * Every target editor currently shown in jp_ew_config, in insertion order. setEwTargets walks
     * this list to build the full target list it sends, so an editor shown in the panel but
     * missing here would not be sent.
     */
    private List<EwTargetVisualizer> ewTargetVisualizers = new ArrayList<>();

    /**
     * initComponents must run before the setVisible calls, because it creates these widgets. The
     * hidden panels are shown later by the indication, voice and EW update handlers, depending on
     * what each event reports.
     */
    public ConfigFrame(ConfigCoordinator configCoordinator) {
        this.configCoordinator = configCoordinator;
        initComponents();
        jp_head.setVisible(false);
        jp_led.setVisible(false);
        jp_snd.setVisible(false);
        jp_voise.setVisible(false);
        jrb_sound.setVisible(false);
        jrb_vibro.setVisible(false);
        jp_headMode.setVisible(false);
        jp_ew_config.setVisible(false);
    }

    /**
     * Builds the whole widget tree. A scroll pane wraps jPanel1, whose vertical BoxLayout stacks
     * the general, ranges/types/detection, signalling and EW sections in that order. Only the
     * scan-mode combo gets a real model here. The other combos, the range and type panels and the
     * EW tables stay empty until the matching update event fills them.
     */
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jp_general = new javax.swing.JPanel();
        jb_defaults = new javax.swing.JButton();
        jp_diaps_types_detection = new javax.swing.JPanel();
        jp_diaps = new javax.swing.JPanel();
        jp_types = new javax.swing.JPanel();
        jp_detection = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jcb_det_mode = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jcb_AiPrior = new javax.swing.JComboBox<>();
        jLabel6 = new javax.swing.JLabel();
        jcb_atten = new javax.swing.JComboBox<>();
        jp_signalization = new javax.swing.JPanel();
        jrb_sound = new javax.swing.JRadioButton();
        jrb_vibro = new javax.swing.JRadioButton();
        jrb_led = new javax.swing.JRadioButton();
        jp_voise = new javax.swing.JPanel();
        jrb_voise = new javax.swing.JRadioButton();
        jl_voice_lvl = new javax.swing.JLabel();
        jcb_voice_warn_lvl = new javax.swing.JComboBox<>();
        jp_led = new javax.swing.JPanel();
        js_ledLvl = new javax.swing.JSlider();
        jl_led_lvl = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jp_snd = new javax.swing.JPanel();
        js_sndVolume = new javax.swing.JSlider();
        jl_snd_lvl = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jp_head = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        js_hpVolume = new javax.swing.JSlider();
        jl_head_lvl = new javax.swing.JLabel();
        jp_headMode = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jcb_head_mode = new javax.swing.JComboBox<>();
        jp_ew_config = new javax.swing.JPanel();
        jp_addTargets = new javax.swing.JPanel();
        jb_add_target = new javax.swing.JButton();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(30, 0));
        jl_ewOutId = new javax.swing.JLabel();
        filler2 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(50, 0), new java.awt.Dimension(5, 0));
        jcb_ewOutId = new javax.swing.JComboBox<>();

        // Closing releases this frame's resources instead of merely hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Настройки");
        // The icon is loaded from the root of the classpath.
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/logo-sq.png")).getImage());
        setMinimumSize(new java.awt.Dimension(200, 200));
        setPreferredSize(new java.awt.Dimension(550, 400));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(500, 400));

        // A null preferred size makes BoxLayout compute jPanel1's size from its children. The
        // update handlers reset it the same way after adding widgets, so the scroll pane picks up
        // the new height.
        jPanel1.setPreferredSize(null);
        jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

        jp_general.setBorder(javax.swing.BorderFactory.createTitledBorder("Общие настройки"));
        jp_general.setLayout(new java.awt.GridBagLayout());

        jb_defaults.setText("Заводские настройки");
        // Only asks the coordinator to write defaults; this handler changes no widget itself.
        jb_defaults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jb_defaultsActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        jp_general.add(jb_defaults, gridBagConstraints);

        jPanel1.add(jp_general);

        jp_diaps_types_detection.setLayout(new java.awt.GridBagLayout());

        jp_diaps.setBorder(javax.swing.BorderFactory.createTitledBorder("Диапазоны обнаружения"));
        jp_diaps.setMaximumSize(new java.awt.Dimension(500, 500));
        // Two columns with as many rows as needed. Range checkboxes fill it left to right in group
        // order, so a group of three takes one full row and half the next, and the next group
        // continues from there.
        jp_diaps.setLayout(new java.awt.GridLayout(0, 2, 3, 3));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // Ranges sit in column 0 spanning both rows, with types at (1,0) and detection at (1,1)
        // beside them.
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        jp_diaps_types_detection.add(jp_diaps, gridBagConstraints1);

        jp_types.setBorder(javax.swing.BorderFactory.createTitledBorder("Обнаруживаемые типы"));
        jp_types.setMaximumSize(new java.awt.Dimension(500, 500));
        jp_types.setMinimumSize(new java.awt.Dimension(13, 22));
        // One column, with one checkbox per supported signal type.
        jp_types.setLayout(new java.awt.GridLayout(0, 1, 3, 3));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        jp_diaps_types_detection.add(jp_types, gridBagConstraints2);

        jp_detection.setBorder(javax.swing.BorderFactory.createTitledBorder("Детектирование"));
        jp_detection.setMaximumSize(new java.awt.Dimension(500, 500));
        jp_detection.setMinimumSize(new java.awt.Dimension(100, 151));
        // A fixed 100x151 minimum and preferred size keeps the detection column's size independent
        // of what its combos currently hold.
        jp_detection.setPreferredSize(new java.awt.Dimension(100, 151));
        jp_detection.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Режим сканирования");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jp_detection.add(jLabel1, gridBagConstraints3);

        // This is the only combo given a model at build time. onConfigDetModeUpdateEvent later
        // replaces it with one whose selection matches the event.
        jcb_det_mode.setModel(new EnumComboBoxModel<>(DetMode.class));
        jcb_det_mode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb_det_modeActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jp_detection.add(jcb_det_mode, gridBagConstraints4);

        jLabel2.setText("Селекция");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jp_detection.add(jLabel2, gridBagConstraints5);

        // jcb_AiPrior, jcb_atten, jcb_voice_warn_lvl and jcb_head_mode start with an empty default
        // model. Until an update event installs a model, their getSelectedItem returns null and
        // the casts in the handlers pass that null on.
        jcb_AiPrior.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb_AiPriorActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jp_detection.add(jcb_AiPrior, gridBagConstraints6);

        jLabel6.setText("Ослабление");
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        jp_detection.add(jLabel6, gridBagConstraints7);

        jcb_atten.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb_attenActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 5;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jp_detection.add(jcb_atten, gridBagConstraints8);

        // Reassigned to a fresh object rather than mutated. GridBagLayout copies constraints when
        // add is called, so the earlier add of jp_diaps keeps its own values either way.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        jp_diaps_types_detection.add(jp_detection, gridBagConstraints1);

        jPanel1.add(jp_diaps_types_detection);

        jp_signalization.setBorder(javax.swing.BorderFactory.createTitledBorder("Сигнализация"));
        // Rows of this grid: 0 holds the three toggles, 1 voice, 2 LED level, 3 sound volume, 4
        // headphone volume, 5 headphone output.
        jp_signalization.setLayout(new java.awt.GridBagLayout());

        // These are JRadioButtons with no ButtonGroup, so each toggles on its own like a checkbox
        // and any combination of sound, vibration and LED can be on.
        jrb_sound.setText("Звук");
        jrb_sound.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrb_soundActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(0, 0, 0, 5);
        jp_signalization.add(jrb_sound, gridBagConstraints11);

        jrb_vibro.setText("Вибро");
        jrb_vibro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrb_vibroActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(0, 0, 0, 5);
        jp_signalization.add(jrb_vibro, gridBagConstraints12);

        jrb_led.setText("Светодиод");
        jrb_led.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrb_ledActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 2;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.insets = new java.awt.Insets(0, 0, 0, 5);
        jp_signalization.add(jrb_led, gridBagConstraints13);

        jp_voise.setLayout(new java.awt.GridBagLayout());

        jrb_voise.setText("Голосовое предупреждение");
        jrb_voise.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // The voice toggle feeds updVoice, not updIndication, so it is sent together with the
        // headphone settings.
        jrb_voise.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrb_voiseActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.insets = new java.awt.Insets(0, 2, 0, 10);
        jp_voise.add(jrb_voise, gridBagConstraints15);

        jl_voice_lvl.setText("Уровень предупреждения");
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.insets = new java.awt.Insets(0, 0, 0, 5);
        jp_voise.add(jl_voice_lvl, gridBagConstraints17);

        jcb_voice_warn_lvl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb_voice_warn_lvlActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 2;
        gridBagConstraints18.gridy = 0;
        jp_voise.add(jcb_voice_warn_lvl, gridBagConstraints18);

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.gridwidth = 4;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints19.insets = new java.awt.Insets(2, 0, 2, 0);
        jp_signalization.add(jp_voise, gridBagConstraints19);

        jp_led.setLayout(new java.awt.GridBagLayout());

        js_ledLvl.setMinimumSize(new java.awt.Dimension(200, 20));
        // The listener fires on every drag step; js_ledLvlStateChanged decides when to write.
        js_ledLvl.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                js_ledLvlStateChanged(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 0;
        gridBagConstraints20.ipadx = 50;
        jp_led.add(js_ledLvl, gridBagConstraints20);

        // Placeholder text until the slider moves or onConfigIndicationUpdateEvent writes the
        // level.
        jl_led_lvl.setText("xxxx");
        jl_led_lvl.setToolTipText("");
        java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 2;
        gridBagConstraints21.gridy = 0;
        jp_led.add(jl_led_lvl, gridBagConstraints21);

        jLabel11.setText("Яркость светодиода");
        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 0;
        jp_led.add(jLabel11, gridBagConstraints22);

        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 2;
        gridBagConstraints14.gridwidth = 5;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints14.insets = new java.awt.Insets(2, 3, 4, 0);
        jp_signalization.add(jp_led, gridBagConstraints14);

        jp_snd.setLayout(new java.awt.GridBagLayout());

        js_sndVolume.setMinimumSize(new java.awt.Dimension(200, 20));
        js_sndVolume.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                js_sndVolumeStateChanged(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 0;
        gridBagConstraints23.ipadx = 50;
        jp_snd.add(js_sndVolume, gridBagConstraints23);

        jl_snd_lvl.setText("xxxx");
        java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 2;
        gridBagConstraints24.gridy = 0;
        jp_snd.add(jl_snd_lvl, gridBagConstraints24);

        jLabel4.setText("Громкость звука");
        java.awt.GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 0;
        jp_snd.add(jLabel4, gridBagConstraints25);

        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 3;
        gridBagConstraints16.gridwidth = 5;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints16.insets = new java.awt.Insets(4, 3, 4, 0);
        jp_signalization.add(jp_snd, gridBagConstraints16);

        jp_head.setLayout(new java.awt.GridBagLayout());

        jLabel5.setText("Громкость наушников");
        java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 0;
        jp_head.add(jLabel5, gridBagConstraints26);

        js_hpVolume.setMinimumSize(new java.awt.Dimension(200, 20));
        js_hpVolume.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                js_hpVolumeStateChanged(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 0;
        gridBagConstraints27.ipadx = 50;
        jp_head.add(js_hpVolume, gridBagConstraints27);

        jl_head_lvl.setText("xxxx");
        java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridx = 2;
        gridBagConstraints28.gridy = 0;
        jp_head.add(jl_head_lvl, gridBagConstraints28);

        java.awt.GridBagConstraints gridBagConstraints29 = new java.awt.GridBagConstraints();
        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 4;
        gridBagConstraints29.gridwidth = 5;
        gridBagConstraints29.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints29.insets = new java.awt.Insets(4, 3, 2, 0);
        jp_signalization.add(jp_head, gridBagConstraints29);

        jp_headMode.setLayout(new java.awt.GridBagLayout());

        jLabel3.setText("Выход наушников");
        java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 0;
        gridBagConstraints30.insets = new java.awt.Insets(0, 0, 0, 5);
        jp_headMode.add(jLabel3, gridBagConstraints30);

        jcb_head_mode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcb_head_modeActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 1;
        gridBagConstraints31.gridy = 0;
        jp_headMode.add(jcb_head_mode, gridBagConstraints31);

        java.awt.GridBagConstraints gridBagConstraints17s = new java.awt.GridBagConstraints();
        gridBagConstraints17s.gridx = 0;
        gridBagConstraints17s.gridy = 5;
        gridBagConstraints17s.gridwidth = 4;
        gridBagConstraints17s.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints17s.insets = new java.awt.Insets(2, 3, 2, 0);
        jp_signalization.add(jp_headMode, gridBagConstraints17s);

        jPanel1.add(jp_signalization);

        // Vertical box holding, in order: jp_addTargets, one table panel per output, the target
        // editors, and a trailing vertical glue. jb_add_targetActionPerformed relies on that glue
        // being the last Filler.
        jp_ew_config.setBorder(javax.swing.BorderFactory.createTitledBorder("Управление настройкой РЭБ"));
        // Unbounded maximum size, so the outer BoxLayout may stretch this section to any width or
        // height.
        jp_ew_config.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        jp_ew_config.setLayout(new javax.swing.BoxLayout(jp_ew_config, javax.swing.BoxLayout.Y_AXIS));

        // Horizontal row: the add button, a spacer, the output label, a spacer, and the output
        // selector.
        jp_addTargets.setLayout(new javax.swing.BoxLayout(jp_addTargets, javax.swing.BoxLayout.LINE_AXIS));

        jb_add_target.setText("Добавить цель РЭБ");
        jb_add_target.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jb_add_targetActionPerformed(evt);
            }
        });
        jp_addTargets.add(jb_add_target);
        jp_addTargets.add(filler1);

        jl_ewOutId.setText("Номер выхода:");
        jp_addTargets.add(jl_ewOutId);
        jp_addTargets.add(filler2);

        jcb_ewOutId.setMaximumSize(new java.awt.Dimension(100, 100));
        jcb_ewOutId.setMinimumSize(new java.awt.Dimension(20, 20));
        jcb_ewOutId.setPreferredSize(new java.awt.Dimension(50, 24));
        jp_addTargets.add(jcb_ewOutId);

        jp_ew_config.add(jp_addTargets);

        jPanel1.add(jp_ew_config);

        jScrollPane1.setViewportView(jPanel1);

        // The scroll pane fills the content pane and stretches with the window in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame from the preferred sizes set above, starting at 550x400.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Any voice-related change resends the whole VoiceCfg, not just the field that changed.
     */
    private void jrb_voiseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrb_voiseActionPerformed
        updVoice();
    }//GEN-LAST:event_jrb_voiseActionPerformed

    /**
     * The three toggles and both indication sliders all go through updIndication, which resends
     * the complete Indication each time.
     */
    private void jrb_soundActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrb_soundActionPerformed
        updIndication();
    }//GEN-LAST:event_jrb_soundActionPerformed

    private void jcb_AiPriorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcb_AiPriorActionPerformed
        // The AI prior model is updated on a new thread so the call does not run on the event
        // dispatch thread. A null selection from an empty model is passed on as null.
        new Thread(() -> configCoordinator.getConfigAiPriorModel().setAiPrior((ConfigAiPriorModel.AiPriorWrapper) jcb_AiPrior.getSelectedItem())).start();
    }//GEN-LAST:event_jcb_AiPriorActionPerformed

    private void jcb_det_modeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcb_det_modeActionPerformed
        // Same pattern as the AI prior: the selected DetMode is handed to the scan-mode model on a
        // new thread.
        new Thread(() -> configCoordinator.getConfigDetModeModel().setDetMode((DetMode) jcb_det_mode.getSelectedItem())).start();
    }//GEN-LAST:event_jcb_det_modeActionPerformed

    private void jrb_ledActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrb_ledActionPerformed
        updIndication();
    }//GEN-LAST:event_jrb_ledActionPerformed

    private void jrb_vibroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrb_vibroActionPerformed
        updIndication();
    }//GEN-LAST:event_jrb_vibroActionPerformed

    private void js_sndVolumeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_js_sndVolumeStateChanged
        // The label follows every tick of a drag, but the model write waits until
        // getValueIsAdjusting is false, which happens when the mouse is released. A drag therefore
        // gives many label updates and one Indication. Keyboard steps are not adjusting, so each
        // one writes.
        jl_snd_lvl.setText(String.valueOf(js_sndVolume.getValue()));
        if (!js_sndVolume.getValueIsAdjusting()) {
            updIndication();
        }
    }//GEN-LAST:event_js_sndVolumeStateChanged

    private void js_ledLvlStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_js_ledLvlStateChanged
        // Same as the sound slider: the label updates live and the write happens once per drag.
        jl_led_lvl.setText(String.valueOf(js_ledLvl.getValue()));
        if (!js_ledLvl.getValueIsAdjusting()) {
            updIndication();
        }
    }//GEN-LAST:event_js_ledLvlStateChanged

    private void js_hpVolumeStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_js_hpVolumeStateChanged
        // The headphone volume belongs to the voice config, so the release triggers updVoice
        // rather than updIndication.
        jl_head_lvl.setText(String.valueOf(js_hpVolume.getValue()));
        if (!js_hpVolume.getValueIsAdjusting()) {
            updVoice();
        }
    }//GEN-LAST:event_js_hpVolumeStateChanged

    private void jcb_voice_warn_lvlActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcb_voice_warn_lvlActionPerformed
        updVoice();
    }//GEN-LAST:event_jcb_voice_warn_lvlActionPerformed

    private void jcb_attenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcb_attenActionPerformed
        // The selected attenuation wrapper goes to its model on a new thread.
        new Thread(() -> configCoordinator.getConfigAttenuationModel().setSelectedAtten((ConfigAttenuationModel.AttenuationWrapper) jcb_atten.getSelectedItem())).start();
    }//GEN-LAST:event_jcb_attenActionPerformed

    private void jcb_head_modeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcb_head_modeActionPerformed
        // A change of headphone output mode is sent as part of the full VoiceCfg.
        updVoice();
    }//GEN-LAST:event_jcb_head_modeActionPerformed

    private void jb_add_targetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jb_add_targetActionPerformed
        // Precondition: jcb_ewOutId has a selection. It is filled only by onConfigEwUpdateEvent,
        // and a null selection would fail when unboxed to int.
        int outId = (Integer) jcb_ewOutId.getSelectedItem();

        // The collector creates the target for this output. The new editor gets the same supported
        // ranges and signal types that onConfigEwUpdateEvent uses, with setEwTargets as its
        // callback.
        EwTarget target = configCoordinator.getConfigEwTableCollector().createNewTarget(outId);

        EwTargetVisualizer visualizer = new EwTargetVisualizer(
                configCoordinator.getConfigEwTableCollector().getSupportedDiap(),
                outId,
                target,
                configCoordinator.getConfigEwTableCollector().getSupportedSigTypes(),
                this::setEwTargets
        );

        // Removes the trailing vertical glue so the new editor lands after the existing ones and
        // the glue can be put back last. Searching from the end finds the glue added by
        // onConfigEwUpdateEvent. filler1 and filler2 sit inside jp_addTargets, not directly in
        // jp_ew_config, so they are never hit. If no Filler is found, nothing is removed.
        Component[] components = jp_ew_config.getComponents();
        for (int i = components.length - 1; i >= 0; i--) {
            if (components[i] instanceof Box.Filler) {
                jp_ew_config.remove(i);
                break;
            }
        }

        jp_ew_config.add(visualizer);
        // Adding the editor here is what includes its target in the next setEwTargets send.
        // setEwTargets is not called at this point.
        ewTargetVisualizers.add(visualizer);
        jp_ew_config.add(Box.createVerticalGlue());
        // Clearing the preferred size and revalidating makes the scroll pane grow to fit the added
        // editor.
        jPanel1.setPreferredSize(null);
        revalidate();
        repaint();
    }//GEN-LAST:event_jb_add_targetActionPerformed

    private void jb_defaultsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jb_defaultsActionPerformed
        // Delegates entirely to the coordinator.
        configCoordinator.writeDefaults();
    }//GEN-LAST:event_jb_defaultsActionPerformed

    /**
     * Reads all five indication widgets into one Indication on the calling thread, then sends it
     * on a new thread, so the worker thread never touches Swing widgets. Argument order is LED,
     * sound and vibration flags, then LED level and sound volume.
     */
    private void updIndication() {
        ConfigIndicationModel.Indication indication = new ConfigIndicationModel.Indication(
                        jrb_led.isSelected(),
                        jrb_sound.isSelected(),
                        jrb_vibro.isSelected(),
                        js_ledLvl.getValue(),
                        js_sndVolume.getValue());
        new Thread(() -> configCoordinator.getConfigIndicationModel().setIndication(indication)).start();
    }

    /**
     * Reads the voice toggle, both combos and the headphone slider into one VoiceCfg before
     * starting the worker thread. Either combo yields null while its model is still empty.
     */
    private void updVoice() {
        ConfigVoiceModel.VoiceCfg voiceCfg = new ConfigVoiceModel.VoiceCfg(
                        jrb_voise.isSelected(),
                        (ConfigVoiceModel.VoiceCfg.VoiceDbLvlWrapper) jcb_voice_warn_lvl.getSelectedItem(),
                        (ConfigVoiceModel.VoiceCfg.HeadModeWrapper) jcb_head_mode.getSelectedItem(),
                        js_hpVolume.getValue());
        new Thread(() -> configCoordinator.getConfigVoiceModel().setVoice(voiceCfg)).start();
    }

    /**
     * Rebuilds the range checkboxes from scratch. The panel and both maps are cleared first, so
     * boxes from the previous event, with their listeners, are dropped together.
     */
    public void onConfigRangesUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigRangesUpdateEvent) {
            ConfigRangesUpdateEvent event = (ConfigRangesUpdateEvent) mainEvent;
            jp_diaps.removeAll();
            freqModeCheckMap.clear();
            excludeCheckMap.clear();

            // Each inner list is one group whose boxes exclude each other. Groups are laid out one
            // after another in the two-column grid.
            List<List<FreqDiap>> diapRanges = event.getConfigRangesModel().getAllProtoRanges();

            for (int i = 0; i < diapRanges.size(); i++) {
                List<FreqDiap> subDiaps = diapRanges.get(i);
                // toList is the terminal step, so both peeks run for every element. Each new box
                // is registered in freqModeCheckMap and added to the panel in list order before
                // the exclusion pass below.
                List<Map.Entry<FreqDiap, JCheckBox>> freqModeCheckBoxes = subDiaps.stream()
                        .map(dp -> Map.entry(dp, new JCheckBox(dp.name())))
                        .peek(cb -> freqModeCheckMap.put(cb.getValue(), cb.getKey()))
                        .peek(cb -> jp_diaps.add(cb.getValue())).toList();
                // For each box, lists every other box of the same group, compared by identity. In
                // a group [A,B], A gets [B] and B gets [A].
                for (Map.Entry<FreqDiap, JCheckBox> chb : freqModeCheckBoxes) {
                    excludeCheckMap.put(chb.getValue(), new ArrayList<>());
                    freqModeCheckBoxes.forEach(c -> {
                        if (chb.getValue() != c.getValue()) {
                            excludeCheckMap.get(chb.getValue()).add(c.getValue());
                        }
                    });
                }
            }
            // A box is checked only if some entry with isVal true carries an equal FreqDiap.
            // Entries with false, and ranges absent from the list, leave the box unchecked.
            // Example: active [(A,true),(B,false)] checks A only.
            List<FreqDiapBool> activeDiaps = event.getConfigRangesModel().getActiveRanges();
            freqModeCheckMap.forEach((chb, diap) -> chb.setSelected(
                    activeDiaps.stream()
                            .filter(fdb -> fdb.isVal())
                            .map(fdb -> fdb.freqDiap())
                            .anyMatch(diap::equals))
            );

            // Listeners are attached after the initial selection. setSelected does not fire
            // ActionEvents, so neither this setup nor excludeListener's own unchecking triggers
            // another write. Every range box is a key of excludeCheckMap, so each box gets the
            // listener once per rebuild.
            excludeCheckMap.keySet().forEach(cb -> cb.addActionListener(excludeListener));

            jp_diaps.revalidate();
            jp_diaps.repaint();
            // The parent is revalidated too, because a changed row count changes GridBag cell
            // heights that are shared with the types and detection panels.
            jp_diaps.getParent().revalidate();
            jp_diaps.getParent().repaint();
            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /* Listener on change activity state by user */
    ActionListener excludeListener = e -> {
        // Only checking a box clears its group mates; unchecking leaves them as they are, so a
        // group can end up with none checked. In both cases the full active list is rebuilt and
        // sent.
        Object src = e.getSource();
        if (!(src instanceof JCheckBox cb)) {
            return;
        }
        if (cb.isSelected()) {
            excludeCheckMap.get(cb).forEach(c -> c.setSelected(false));
        }
        // The list is built on the event thread from the boxes' current state; only the
        // coordinator call runs on the new thread.
        List<FreqDiapBool> diaps = getActiveDiaps();
        new Thread(() -> {
            ConfigFrame.this.configCoordinator.getConfigRangesModel().setActiveRanges(diaps);
        }).start();
    };
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton jb_add_target;
    private javax.swing.JButton jb_defaults;
    private javax.swing.JComboBox<ConfigAiPriorModel.AiPriorWrapper> jcb_AiPrior;
    private javax.swing.JComboBox<ConfigAttenuationModel.AttenuationWrapper> jcb_atten;
    private javax.swing.JComboBox<DetMode> jcb_det_mode;
    /**
     * Ids of the EW outputs from the last EW update. The add-target button uses the selected id.
     */
    private javax.swing.JComboBox<Integer> jcb_ewOutId;
    private javax.swing.JComboBox<ConfigVoiceModel.VoiceCfg.HeadModeWrapper> jcb_head_mode;
    private javax.swing.JComboBox<ConfigVoiceModel.VoiceCfg.VoiceDbLvlWrapper> jcb_voice_warn_lvl;
    private javax.swing.JLabel jl_ewOutId;
    private javax.swing.JLabel jl_head_lvl;
    private javax.swing.JLabel jl_led_lvl;
    private javax.swing.JLabel jl_snd_lvl;
    private javax.swing.JLabel jl_voice_lvl;
    private javax.swing.JPanel jp_addTargets;
    private javax.swing.JPanel jp_detection;
    private javax.swing.JPanel jp_diaps;
    private javax.swing.JPanel jp_diaps_types_detection;
    private javax.swing.JPanel jp_ew_config;
    private javax.swing.JPanel jp_general;
    private javax.swing.JPanel jp_head;
    private javax.swing.JPanel jp_headMode;
    private javax.swing.JPanel jp_led;
    private javax.swing.JPanel jp_signalization;
    private javax.swing.JPanel jp_snd;
    private javax.swing.JPanel jp_types;
    private javax.swing.JPanel jp_voise;
    private javax.swing.JRadioButton jrb_led;
    private javax.swing.JRadioButton jrb_sound;
    private javax.swing.JRadioButton jrb_vibro;
    private javax.swing.JRadioButton jrb_voise;
    private javax.swing.JSlider js_hpVolume;
    private javax.swing.JSlider js_ledLvl;
    private javax.swing.JSlider js_sndVolume;
    // End of variables declaration//GEN-END:variables

    private List<FreqDiapBool> getActiveDiaps() {
        List<FreqDiapBool> diaps = new ArrayList<>();
        diaps.add(configCoordinator.getConfigMsg().getProto().getFreqDiap().freqDiapBool(false));
        freqModeCheckMap.forEach((cb, diap) -> {
            if (!cb.isSelected()) return;
            diaps.add(diap.freqDiapBool(true));
        });
        return diaps;
    }

    /**
     * Installs a fresh model with the event's mode already selected, instead of changing the
     * selection on the old model.
     */
    public void onConfigDetModeUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigDetModeUpdateEvent) {
            ConfigDetModeUpdateEvent event = (ConfigDetModeUpdateEvent) mainEvent;
            EnumComboBoxModel<DetMode> model = new EnumComboBoxModel<>(DetMode.class);
            model.setSelectedItem(event.getDetMode());
            jcb_det_mode.setModel(model);

            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /**
     * The choices come from the event as well as the selection, so the list of priors offered can
     * differ from one event to the next.
     */
    public void onAiPriorUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigAiPriorUpdateEvent) {
            ConfigAiPriorUpdateEvent event = (ConfigAiPriorUpdateEvent) mainEvent;
            DefaultComboBoxModel<ConfigAiPriorModel.AiPriorWrapper> model = new DefaultComboBoxModel<>(event.getSupportedAiPriors().toArray(new ConfigAiPriorModel.AiPriorWrapper[0]));
            model.setSelectedItem(event.getAiPrior());
            jcb_AiPrior.setModel(model);
            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /**
     * Only supported types get a box, so a detected type outside the supported set is not shown.
     * Sorting by ordinal keeps the boxes in enum declaration order, whatever order the Set yields.
     */
    public void onConfigSigTypesUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigSigTypesUpdateEvent) {
            ConfigSigTypesUpdateEvent event = (ConfigSigTypesUpdateEvent) mainEvent;
            jp_types.removeAll();
            sigTypeCheckBoxMap.clear();

            Set<SigType> supportedDetectSigTypes = event.getSupportedDetectSigTypes();
            List<SigType> detTypes = event.getDetTypes();

            List<SigType> sortedSigTypes = new ArrayList<>(supportedDetectSigTypes);
            sortedSigTypes.sort(Comparator.comparing(Enum::ordinal));

            for (SigType sigType : sortedSigTypes) {
                JCheckBox checkBox = getSigTypeCheckBox(sigType, detTypes);
                jp_types.add(checkBox);
                sigTypeCheckBoxMap.put(sigType, checkBox);
            }

            jp_types.revalidate();
            jp_types.repaint();
            jp_types.getParent().revalidate();
            jp_types.getParent().repaint();

            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /**
     * A box starts checked when its type is in detTypes. Its listener sends the whole current
     * selection read from sigTypeCheckBoxMap, not just its own type, and takes that snapshot
     * before the thread starts.
     */
    private JCheckBox getSigTypeCheckBox(SigType sigType, List<SigType> detTypes) {
        JCheckBox checkBox = new JCheckBox(sigType.getViewName());
        checkBox.setSelected(detTypes.contains(sigType));
        checkBox.addActionListener(e -> {
            List<SigType> selectedTypes = getSelectedTypes();
            new Thread(() -> {
                configCoordinator.getConfigSigTypesModel().setSelectedSigTypes(selectedTypes);
            }).start();
        });
        return checkBox;
    }

    /**
     * A single support flag drives the sound, vibration and LED toggles together with the sound
     * and LED slider panels: false hides all five, true shows them.
     */
    public void onConfigIndicationUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigIndicationUpdateEvent) {
            ConfigIndicationUpdateEvent event = (ConfigIndicationUpdateEvent) mainEvent;
            ConfigIndicationModel.Indication indication = event.getIndication();

            boolean suppSndAndVibro = indication.isSupportSoundAndVibro();

            jrb_vibro.setSelected(indication.isIndVibro());
            jrb_vibro.setVisible(suppSndAndVibro);

            jrb_sound.setSelected(indication.isIndSnd());
            jrb_sound.setVisible(suppSndAndVibro);

            jp_snd.setVisible(suppSndAndVibro);
            // The new DefaultBoundedRangeModel keeps the old extent, minimum and maximum and takes
            // only the value from the event. The value must satisfy min ≤ value ≤ max − extent, or
            // the constructor throws IllegalArgumentException. For these default sliders, that
            // means 0 to 100.
            BoundedRangeModel oldVolumeModel = js_sndVolume.getModel();
            BoundedRangeModel newVolumeModel = new DefaultBoundedRangeModel(
                    indication.getIndSndLvl(),
                    oldVolumeModel.getExtent(),
                    oldVolumeModel.getMinimum(),
                    oldVolumeModel.getMaximum()
            );
            js_sndVolume.setModel(newVolumeModel);
            // The label is set straight from the event, so it matches the new value without
            // depending on a slider event.
            jl_snd_lvl.setText(String.valueOf(indication.getIndSndLvl()));

            jrb_led.setSelected(indication.isIndLed());
            jrb_led.setVisible(suppSndAndVibro);

            jp_led.setVisible(suppSndAndVibro);
            BoundedRangeModel oldLedModel = js_ledLvl.getModel();
            BoundedRangeModel newLedModel = new DefaultBoundedRangeModel(
                    indication.getIndLedLvl(),
                    oldLedModel.getExtent(),
                    oldLedModel.getMinimum(),
                    oldLedModel.getMaximum()
            );
            js_ledLvl.setModel(newLedModel);
            jl_led_lvl.setText(String.valueOf(indication.getIndLedLvl()));

            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /**
     * Unlike the indication handler, this one always shows the voice, headphone volume and
     * headphone output panels, whatever the config contains.
     */
    public void onConfigVoiceUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigVoiceUpdateEvent) {
            ConfigVoiceUpdateEvent event = (ConfigVoiceUpdateEvent) mainEvent;
            ConfigVoiceModel.VoiceCfg voiceCfg = event.getVoiceCfg();

            jrb_voise.setSelected(voiceCfg.isVoiceEn());

            // The warning levels offered come from the config, and its selected level is
            // preselected before the model is installed.
            List<ConfigVoiceModel.VoiceCfg.VoiceDbLvlWrapper> suppVoiceLvl = voiceCfg.getSupportedVoiceDbLvl();
            DefaultComboBoxModel<ConfigVoiceModel.VoiceCfg.VoiceDbLvlWrapper> comboBoxModel = new DefaultComboBoxModel<>(suppVoiceLvl.toArray(new ConfigVoiceModel.VoiceCfg.VoiceDbLvlWrapper[0]));
            comboBoxModel.setSelectedItem(voiceCfg.getSelectedVoiceDbLvl());
            jcb_voice_warn_lvl.setModel(comboBoxModel);
            jp_voise.setVisible(true);

            BoundedRangeModel oldHpModel = js_hpVolume.getModel();
            BoundedRangeModel newHpModel = new DefaultBoundedRangeModel(
                    voiceCfg.getIndHeadLvl(),
                    oldHpModel.getExtent(),
                    oldHpModel.getMinimum(),
                    oldHpModel.getMaximum()
            );
            js_hpVolume.setModel(newHpModel);

            // The three HeadMode choices are fixed here rather than taken from the config; the
            // config's current mode is then selected among them.
            List<ConfigVoiceModel.VoiceCfg.HeadModeWrapper> headModes = List.of(
                    new ConfigVoiceModel.VoiceCfg.HeadModeWrapper(HeadMode.OFF),
                    new ConfigVoiceModel.VoiceCfg.HeadModeWrapper(HeadMode.SOUND),
                    new ConfigVoiceModel.VoiceCfg.HeadModeWrapper(HeadMode.EW_CONTROL)
            );
            DefaultComboBoxModel<ConfigVoiceModel.VoiceCfg.HeadModeWrapper> model = new DefaultComboBoxModel<>(headModes.toArray(new ConfigVoiceModel.VoiceCfg.HeadModeWrapper[0]));
            model.setSelectedItem(voiceCfg.getIndHeadMode());
            jcb_head_mode.setModel(model);

            jp_head.setVisible(true);
            jp_headMode.setVisible(true);
            jl_head_lvl.setText(String.valueOf(voiceCfg.getIndHeadLvl()));
            revalidate();
            repaint();
        }
    }

    /**
     * Replaces the attenuation choices and selection together from the event's model.
     */
    public void onConfigAttenuationUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigAttenuationUpdateEvent) {
            ConfigAttenuationUpdateEvent event = (ConfigAttenuationUpdateEvent) mainEvent;
            DefaultComboBoxModel<ConfigAttenuationModel.AttenuationWrapper> jcbModel = new DefaultComboBoxModel<>(
                    event.getModel().getAttenuations().toArray(new ConfigAttenuationModel.AttenuationWrapper[0])
            );
            jcbModel.setSelectedItem(event.getModel().getSelectedAtten());
            jcb_atten.setModel(jcbModel);
            revalidate();
            repaint();
        }
    }

    /**
     * Rebuilds the EW section. It clears the section, restores the add-target row, and resets the
     * output selector and editor list. It then adds one table panel per output, and after all
     * tables one editor per existing target, output by output. A final vertical glue is added,
     * which jb_add_targetActionPerformed later moves.
     */
    public void onConfigEwUpdateEvent(MainEvent mainEvent) {
        if (mainEvent instanceof ConfigEwUpdateEvent) {
            ConfigEwUpdateEvent event = (ConfigEwUpdateEvent) mainEvent;
            List<EwOutput> outs = event.getEwTableCollector().getEwOuts();
            Map<EwOutput, ConfigEwTableModel> models = event.getEwTableCollector().getModels();
            List<SigType> sigTypes = event.getEwTableCollector().getSupportedSigTypes();
            jp_ew_config.removeAll();
            jp_ew_config.add(jp_addTargets);
            // With exactly one output, the output label and selector are hidden. The selector
            // still holds that single id, and the add button reads it from there.
            if (outs.size() == 1) {
                jl_ewOutId.setVisible(false);
                jcb_ewOutId.setVisible(false);
            }
            // A DefaultComboBoxModel built from a non-empty array selects its first id, so the add
            // button has a selection right away.
            jcb_ewOutId.setModel(new DefaultComboBoxModel<>(outs.stream().map(e -> e.getId()).toArray(Integer[]::new)));
            // The old editors were already removed from the panel by removeAll; clearing this list
            // keeps setEwTargets from sending their targets.
            ewTargetVisualizers.clear();
            revalidate();

            jp_ew_config.setVisible(true);

            for (EwOutput out : outs) {
                ConfigEwTableModel model = models.get(out);
                JPanel tablePanel = getTablePanel(model, out);
                jp_ew_config.add(tablePanel);
            }

            for (EwOutput out : outs) {
                ConfigEwTableModel model = models.get(out);

                // Each existing target gets an editor bound to its output id, and each editor is
                // recorded in ewTargetVisualizers so setEwTargets will include it.
                for (EwTarget target : model.getConfigEw()) {
                    EwTargetVisualizer visualizer = new EwTargetVisualizer(
                            event.getEwTableCollector().getSupportedDiap(),
                            model.getOutId(),
                            target,
                            sigTypes,
                            this::setEwTargets
                    );
                    jp_ew_config.add(visualizer);
                    ewTargetVisualizers.add(visualizer);
                }
            }

            jp_ew_config.add(Box.createVerticalGlue());

            jPanel1.setPreferredSize(null);
            revalidate();
            repaint();
        }
    }

    /**
     * Builds a read-only titled panel for one output's table, sized to its rows so BoxLayout does
     * not stretch it vertically. The table is not inside a JScrollPane, so its header must be
     * added at NORTH by hand to be visible.
     */
    private JPanel getTablePanel(ConfigEwTableModel model, EwOutput out) {
        JTable jTable = new JTable(model);
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        jTable.setDefaultRenderer(String.class, centerRenderer);
        jTable.setDefaultRenderer(SigType.class, centerRenderer);
        jTable.setDefaultRenderer(Integer.class, centerRenderer);

        Font currentFont = jTable.getFont();
        Font boldFont = new Font(currentFont.getFontName(), Font.BOLD, currentFont.getSize());
        jTable.setFont(boldFont);

        Font headerFont = jTable.getTableHeader().getFont();
        Font boldHeaderFont = new Font(headerFont.getFontName(), Font.BOLD, headerFont.getSize());
        jTable.getTableHeader().setFont(boldHeaderFont);

        // Disabling blocks selection and editing; column order is fixed as well.
        jTable.setEnabled(false);
        jTable.getTableHeader().setReorderingAllowed(false);

        int rowCount = model.getRowCount();
        int rowHeight = jTable.getRowHeight();
        int headerHeight = jTable.getTableHeader().getPreferredSize().height;
        // Example: a 22-pixel header and 4 rows of 16 give 22 + 64 + 3 = 89. The panel's minimum
        // and maximum height are then 129, leaving 40 for the titled border. The height is fixed
        // when the panel is built, so a later row-count change shows only after the next EW
        // update.
        int tableHeight = headerHeight + (rowCount * rowHeight) + 3;

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(new TitledBorder("Вых. " + out.getId()));
        tablePanel.add(jTable.getTableHeader(), BorderLayout.NORTH);
        tablePanel.add(jTable, BorderLayout.CENTER);

        Dimension panelMinSize = new Dimension(200, tableHeight + 40);
        Dimension panelMaxSize = new Dimension(32000, tableHeight + 40);

        tablePanel.setMinimumSize(panelMinSize);
        tablePanel.setMaximumSize(panelMaxSize);

        return tablePanel;
    }

    /**
     * Callback given to every target editor. It gathers targets from all editors in list order,
     * skips editors whose Optional is empty, and sends the whole list on a new thread, replacing
     * the previous list rather than patching it. With three editors where the second is empty, two
     * targets are sent.
     */
    private void setEwTargets() {
        List<EwTarget> updatedEwTargets = new ArrayList<>();
        for (EwTargetVisualizer ew : ewTargetVisualizers) {
            Optional<EwTarget> target = ew.getTarget();
            target.ifPresent(updatedEwTargets::add);
        }
        new Thread(() -> {
            configCoordinator.getConfigEwTableCollector().setTargets(updatedEwTargets);
        }).start();
        revalidate();
        repaint();
    }

    /**
     * One consumer per update type. Each ignores events of any other class, so the caller can pass
     * every MainEvent to all eight.
     */
    public List<Consumer<MainEvent>> getAllListeners() {
        return List.of(
                this::onAiPriorUpdateEvent,
                this::onConfigDetModeUpdateEvent,
                this::onConfigIndicationUpdateEvent,
                this::onConfigRangesUpdateEvent,
                this::onConfigSigTypesUpdateEvent,
                this::onConfigVoiceUpdateEvent,
                this::onConfigAttenuationUpdateEvent,
                this::onConfigEwUpdateEvent
        );
    }

    /**
     * Order follows HashMap iteration, not the on-screen ordinal order. An empty list means no
     * type is checked.
     */
    public List<SigType> getSelectedTypes() {
        List<SigType> selected = new ArrayList<>();

        for (Map.Entry<SigType, JCheckBox> entry : sigTypeCheckBoxMap.entrySet()) {
            if (entry.getValue().isSelected()) {
                selected.add(entry.getKey());
            }
        }

        return selected;
    }

}
