/*
 * Swing panel that edits one EW target of output outId: it fills spinners and combo boxes from the
 * given EwTarget, clamping frequencies into the supported range, and lays them out in a four-row
 * grid with a delete button below. Listeners are attached only after all fields are filled, so
 * only later user edits call onChange. getTarget builds a new EwTarget from the current field
 * values, keeping outId and the original ewOutConf, and returns empty after delete. delete removes
 * the panel from its parent, so the panel must sit in a container before the button is pressed.
 */
package ru.solvetra.AlissumDesktop.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import ru.ixsatia.uavconfdetpojo.EwActivate;
import ru.ixsatia.uavconfdetpojo.EwTarget;
import ru.ixsatia.uavconfdetpojo.FreqDiap;
import ru.ixsatia.uavconfdetpojo.SigType;

/**
 * Редактор одной цели РЭБ выхода outId. Каждое принятое изменение вызывает onChange,
 * после удаления getTarget() пуст, а панель убирается из родителя
 */
public class EwTargetVisualizer extends JPanel {
    /**
     * Output number shown in the border title and copied into each target built by getTarget.
     */
    int outId;
    /**
     * Original target; after construction only its ewOutConf is read, by getTarget.
     */
    EwTarget target;
    Runnable onChange;
    /**
     * Set only by delete and never cleared; makes getTarget return empty.
     */
    boolean deleted = false;

    JSpinner js_freqMin;
    JSpinner js_freqMax;
    JComboBox<SigType> jcb_sigType;
    JSpinner js_timeSecOfDetect;
    JSpinner js_lvlOver;
    JComboBox<EwActivate> jcb_actType;
    JSpinner js_timeout;
    JSpinner js_prior;

    public EwTargetVisualizer(FreqDiap supportedDiap, int outId, EwTarget target, List<SigType> supportedSigTypes, Runnable onChange) {
        this.outId = outId;
        this.target = target;
        this.onChange = onChange;

        float min = supportedDiap.getMin();
        float max = supportedDiap.getMax();
        // Clamp into the supported range, since SpinnerNumberModel throws for a value outside its
        // bounds: Math.min caps at max, Math.max lifts to min. With a range of 400 to 6000, a
        // stored 7000 shows as 6000 and a stored 100 as 400.
        js_freqMin = freqSpinner(Math.max(min, Math.min(max, target.getFreqMin())), min, max);
        js_freqMax = freqSpinner(Math.max(min, Math.min(max, target.getFreqMax())), min, max);

        // Only the supported types are offered; if the target's type is not among them,
        // setSelectedItem leaves the first supported type selected.
        jcb_sigType = new JComboBox<>(new DefaultComboBoxModel<>(supportedSigTypes.toArray(new SigType[0])));
        jcb_sigType.setSelectedItem(target.getSigType());
        jcb_sigType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // SigType values show their view name; anything else, such as null, goes to the
                // default renderer unchanged.
                return super.getListCellRendererComponent(list, value instanceof SigType st ? st.getViewName() : value, index, isSelected, cellHasFocus);
            }
        });

        // Detection time is bounded below by 0; a negative stored value would make this model
        // constructor throw.
        js_timeSecOfDetect = new JSpinner(new SpinnerNumberModel(target.getTimeSecOfDetect(), 0, Integer.MAX_VALUE, 1));
        // Null bounds leave the level unbounded both ways; the explicit boxing selects the
        // constructor that accepts null limits.
        js_lvlOver = new JSpinner(new SpinnerNumberModel(Integer.valueOf(target.getLvlOver()), null, null, Integer.valueOf(1)));

        jcb_actType = new JComboBox<>(EwActivate.values());
        jcb_actType.setSelectedItem(target.getActType());
        jcb_actType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Only ALWAYS and TIMEOUT get captions; any other value, including null, is shown
                // as an empty string.
                String name = value == EwActivate.ALWAYS ? "Постоянно" : value == EwActivate.TIMEOUT ? "По времени" : "";
                return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
            }
        });

        // A null timeout is shown as 0, so getTarget later returns 0 for it rather than null.
        js_timeout = new JSpinner(new SpinnerNumberModel(target.getTimeout() == null ? 0 : target.getTimeout(), 0, Integer.MAX_VALUE, 1));
        js_prior = new JSpinner(new SpinnerNumberModel(target.getPrior(), 0, Integer.MAX_VALUE, 1));

        JButton jb_delete = new JButton("Удалить цель");
        jb_delete.addActionListener(e -> delete());

        setBorder(new TitledBorder("Цель РЭБ, вых. " + outId));
        setLayout(new GridBagLayout());
        addField("Диап. от, МГц", js_freqMin, 0, 0);
        addField("до, МГц", js_freqMax, 2, 0);
        addField("Тип", jcb_sigType, 0, 1);
        addField("Режим РЭБ", jcb_actType, 2, 1);
        addField("Время детект., с", js_timeSecOfDetect, 0, 2);
        addField("Уровень, дБ", js_lvlOver, 2, 2);
        addField("Время РЭБ, с", js_timeout, 0, 3);
        addField("Приоритет", js_prior, 2, 3);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        add(jb_delete, gbc);

        // Caps the height at the preferred height measured after all fields are added, so a layout
        // that honours maximum size stretches the panel only in width.
        setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));

        //слушатели после заполнения, чтобы начальные значения не отправлялись
        for (JSpinner spinner : List.of(js_freqMin, js_freqMax, js_timeSecOfDetect, js_lvlOver, js_timeout, js_prior)) {
            // The listener passes no details to onChange; the receiver has to read the values back
            // through getTarget.
            spinner.addChangeListener(e -> onChange.run());
        }
        jcb_sigType.addActionListener(e -> onChange.run());
        jcb_actType.addActionListener(e -> onChange.run());
    }

    /**
     * Puts the label in column gridx and the field in the next column; only the field column takes
     * extra width.
     */
    private void addField(String label, JComponent field, int gridx, int gridy) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(1, 3, 1, 3);
        add(new JLabel(label), gbc);
        gbc.gridx = gridx + 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // Narrows spinner text fields to five columns so wide numbers do not widen the grid; the
        // cast holds because both the default number editor and NumberEditor extend DefaultEditor.
        if (field instanceof JSpinner spinner) {
            ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);
        }
        add(field, gbc);
    }

    private static JSpinner freqSpinner(float value, float min, float max) {
        // Frequencies are doubles stepping by 1.0 MHz; the pattern 0.# shows at most one decimal
        // place.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel((double) value, (double) min, (double) max, 1.0));
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.#"));
        return spinner;
    }

    /**
     * Marks the panel deleted before onChange so the callback already sees getTarget empty;
     * getParent must not be null here, or remove throws.
     */
    private void delete() {
        deleted = true;
        Container parent = getParent();
        parent.remove(this);
        parent.revalidate();
        parent.repaint();
        onChange.run();
    }

    /**
     * @return цель с введенными значениями, пусто если цель удалена
     */
    public Optional<EwTarget> getTarget() {
        if (deleted) {
            return Optional.empty();
        }
        // Frequencies are read through Number because their models hold Double; the Integer casts
        // rely on the int models built above, and prior comes before actType and timeout in this
        // argument order.
        return Optional.of(new EwTarget(
                ((Number) js_freqMin.getValue()).floatValue(),
                ((Number) js_freqMax.getValue()).floatValue(),
                (SigType) jcb_sigType.getSelectedItem(),
                (Integer) js_timeSecOfDetect.getValue(),
                (Integer) js_lvlOver.getValue(),
                (Integer) js_prior.getValue(),
                (EwActivate) jcb_actType.getSelectedItem(),
                (Integer) js_timeout.getValue(),
                outId,
                target.getEwOutConf()));
    }
}
