/*
 * Builds a form for changing the attributes shared by a group of images: two index text fields,
 * each with a delete toggle, six mutually exclusive category buttons and a date split into
 * year-to-second combo boxes. Current values come from the PM_WindowGroupData given to
 * setGroupData and are loaded by setValuesInUpperPanel. Every user edit calls valuesChanged, which
 * tints the reset button and passes the flag on to the SubWindowGroupIndexUI given to
 * setSubWindowIndex. Callers read the edits back through the index getters, getQsChanged, the two
 * delete queries and changeDate. Both setters must run before loading or editing, because those
 * paths dereference groupData and windowGroupSource.
 */
package pm.window.windows_sub;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import pm.other.lucene.PM_IndicesComboBox;
import pm.utilities.PM_Action;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.windows_main.PM_WindowBase;
import pm.window.windows_main.PM_WindowGroupData;

public class SubWindowGroupFormUI extends SubWindowBaseUI {

    // =======================================================================
    private static final String TAG = SubWindowGroupFormUI.class
            .getSimpleName();

    // =======================================================================
    private SubWindowGroupIndexUI windowGroupSource;

    /**
     * Each index has three parts: an editable field, a small button that toggles its info label,
     * and a label that says whether existing entries are kept or deleted.
     */
    private PM_IndicesComboBox index1 = null;
    private JButton buttonDeleteIndex1 = null;
    private JLabel labelInfoIndex1 = null;

    private PM_IndicesComboBox index2 = null;
    private JButton buttonDeleteIndex2 = null;
    private JLabel labelInfoIndex2 = null;

    /**
     * Puts q1..q6 in one group, so at most one category is selected at a time.
     */
    private ButtonGroup groupCat = null;
    private JRadioButton q1 = null;
    private JRadioButton q2 = null;
    private JRadioButton q3 = null;
    private JRadioButton q4 = null;
    private JRadioButton q5 = null;
    private JRadioButton q6 = null;
    private JButton clearButtonQuality = null;

    private JButton buttonReset = null;

    // Datum
    private boolean stopChangeDatum = true;
    /**
     * Kept together with stopChangeDatum: while that flag is true, action events from these combo
     * boxes do not count as user edits.
     */
    public ChangeDate changeDate;

    /**
     * Holds the digit of the last clicked category button, for example "4" after clicking q4; an
     * empty string means the category was not changed.
     */
    private String qsChanged = "";

    private JButton clearButtonDate = null;
    private JButton clearButtonIndex1 = null;
    private JButton clearButtonIndex2 = null;

    private JPanel panelUebernehmen = null;
    private JPanel panelIndex1Text = null;
    private JPanel panelIndex1 = null;
    private JPanel panelIndex2Text = null;
    private JPanel panelIndex2 = null;
    private JPanel panelQuality = null;
    private JPanel panelDate = null;
    private JPanel panelReset = null;

    private JLabel labelIndex1Text;
    private JLabel labelIndex1;
    private JLabel labelIndex2Text;
    private JLabel labelIndex2;
    private JLabel labelCat;
    private JLabel labelDate;
    private JLabel labelReset;

    /**
     * Supplies the values shown by setValuesInUpperPanel and the category restored by the
     * clear-category button; it must be set before either runs.
     */
    private PM_WindowGroupData groupData;

    // =======================================================================
    public SubWindowGroupFormUI(PM_WindowBase windows) {
        // The window argument is not stored; groupData and windowGroupSource are supplied later
        // through the two setters.
        init();
    }

    /**
     * Must be called before setValuesInUpperPanel or the clear-category button is used, since both
     * read groupData without a null check.
     */
    public void setGroupData(PM_WindowGroupData groupData) {
        this.groupData = groupData;
    }

    /**
     * Target of every valuesChanged call, so it must be set before the user can edit anything.
     */
    public void setSubWindowIndex(SubWindowGroupIndexUI groupIndex) {
        this.windowGroupSource = groupIndex;
    }

    // =======================================================================
    @Override
    protected WindowHeader createSubwindowHeader() {
        return new WindowHeader("Attribute der Bildgruppe ändern", "gui-group");
    }

    @Override
    protected void addComponentsToSubWindow() {

        // Standard
        // --------
        newLine(buttonDeleteIndex1);
        // Uses the combo boxes' text fields rather than the combo boxes themselves; the other
        // components are added directly.
        newLine(index1.getTextField());

        newLine(buttonDeleteIndex2);
        newLine(index2.getTextField());

        // Categorie
        // ---------
        newLine(q1);
        // newLine starts a row for q1, and addComponent appends the remaining category buttons and
        // then the six date boxes to that same row.
        addComponent(q2);
        addComponent(q3);
        addComponent(q4);
        addComponent(q5);
        addComponent(q6);

        // Datum
        // -----
        addComponent(changeDate.datumJahr);
        // The date boxes are appended in year, month, day, hour, minute, second order, matching
        // how panelDate lays them out.
        addComponent(changeDate.datumMonat);
        addComponent(changeDate.datumTag);
        addComponent(changeDate.datumStunde);
        addComponent(changeDate.datumMinute);
        addComponent(changeDate.datumSecond);

    }

    @Override
    protected JPanel createWindowComplete() {
        return getUpperPanel();
    }

    // =======================================================================
    public JPanel getUpperPanel() {

        // Width, in columns, of both index text fields.
        final int feldLaenge = 22;

        // The panels built below are stacked top to bottom in the order they are added at the end
        // of this method.
        JPanel pMain = new JPanel();
        pMain.setLayout(new BoxLayout(pMain, BoxLayout.Y_AXIS));

        // Übernehmen
        // ----------
        // hierzu Standard-Panel mit Buttons
        panelUebernehmen = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelIndex1Text = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelIndex1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelIndex2Text = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelIndex2 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The toolbar is not floatable and nothing is added to it here.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        panelUebernehmen.add(toolBar);

        // Index 1 (Text)
        // --------------

        labelIndex1Text = new JLabel("Index 1");
        panelIndex1Text.add(labelIndex1Text);

        // Index 1 löschen
        buttonDeleteIndex1 = PM_Utils.getJButonKlein("button_cancel.png");
        panelIndex1Text.add(buttonDeleteIndex1);
        // The toggle flips the label between the keep and delete messages; when the label is
        // empty, because no index differs, nothing changes and no change is reported.
        ActionListener deleteIndex1Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggelTextInIndexLabel(labelInfoIndex1);
                // Checked after the toggle, so a real flip in either direction counts as a change,
                // while an empty label does not.
                if (!labelInfoIndex1.getText().isEmpty()) {
                    valuesChanged(true);
                }

            }
        };
        buttonDeleteIndex1.addActionListener(deleteIndex1Listener);

        // Index 1 Infotext
        labelInfoIndex1 = new JLabel(" ");
        // Starts as a single space and is set to a real message by setTextInIndexLabel when the
        // group is loaded.
        panelIndex1Text.add(labelInfoIndex1);
        labelInfoIndex1.setForeground(Color.BLACK);

        // Index 1
        labelIndex1 = new JLabel("Index 1");
        panelIndex1.add(labelIndex1);

        // Neuer Index 1
        index1 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_1,
                "+-&&||!(){}[]^\"~*?:");
        index1.setColumns(feldLaenge);
        // Any change reported by the index field marks the form as modified; returning true
        // reports the action as handled.
        PM_Listener listener = new PM_Listener() {

            @Override
            public boolean actionPerformed(PM_Action action) {
                valuesChanged(true);
                return true;
            }
        };
        index1.addChangeListener(listener);
        panelIndex1.add(index1);

        clearButtonIndex1 = PM_Utils.getJButon("button_cancel.png");
        ActionListener clearIndex1Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing an already empty field does nothing, so no spurious change is reported.
                if (!index1.getText().isEmpty()) {
                    index1.setText("");
                    valuesChanged(true);
                }
            }
        };
        clearButtonIndex1.addActionListener(clearIndex1Listener);
        panelIndex1.add(clearButtonIndex1);

        // Index 2 (Text)
        // --------------

        labelIndex2Text = new JLabel("Index 2");
        panelIndex2Text.add(labelIndex2Text);

        // Index 2 löschen
        buttonDeleteIndex2 = PM_Utils.getJButonKlein("button_cancel.png");
        panelIndex2Text.add(buttonDeleteIndex2);
        ActionListener deleteIndex2Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggelTextInIndexLabel(labelInfoIndex2);
                if (!labelInfoIndex2.getText().isEmpty()) {
                    valuesChanged(true);
                }
            }
        };
        buttonDeleteIndex2.addActionListener(deleteIndex2Listener);

        // Index 2 Infotext
        labelInfoIndex2 = new JLabel(" ");
        panelIndex2Text.add(labelInfoIndex2);
        labelInfoIndex2.setForeground(Color.BLACK);

        // Index 2
        labelIndex2 = new JLabel("Index 2");
        panelIndex2.add(labelIndex2);

        // Neuer Index 2
        index2 = new PM_IndicesComboBox(PM_Interface.IndexType.INDEX_2,
                "+-&&||!(){}[]^\"~*?:");
        index2.setColumns(feldLaenge);
        PM_Listener listener2 = new PM_Listener() {

            @Override
            public boolean actionPerformed(PM_Action action) {
                valuesChanged(true);
                return true;
            }
        };
        index2.addChangeListener(listener2);
        panelIndex2.add(index2);
        clearButtonIndex2 = PM_Utils.getJButon("button_cancel.png");
        ActionListener clearIndex2Listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!index2.getText().isEmpty()) {
                    index2.setText("");
                    valuesChanged(true);
                }
            }
        };
        clearButtonIndex2.addActionListener(clearIndex2Listener);
        panelIndex2.add(clearButtonIndex2);

        // Qualitätstufen
        // -------------
        panelQuality = new JPanel();
        panelQuality.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelCat = new JLabel("Kategorie 1..6");
        panelQuality.add(labelCat);

        // Each button's action command is "q" plus its category number; MyRadioListener strips the
        // leading "q" to get the digit.
        q1 = new JRadioButton();
        q2 = new JRadioButton();
        q3 = new JRadioButton();
        q4 = new JRadioButton();
        q5 = new JRadioButton();
        q6 = new JRadioButton();

        q1.setActionCommand("q1");
        q2.setActionCommand("q2");
        q3.setActionCommand("q3");
        q4.setActionCommand("q4");
        q5.setActionCommand("q5");
        q6.setActionCommand("q6");

        groupCat = new ButtonGroup();
        groupCat.add(q1);
        groupCat.add(q2);
        groupCat.add(q3);
        groupCat.add(q4);
        groupCat.add(q5);
        groupCat.add(q6);

        panelQuality.add(q1);
        panelQuality.add(q2);
        panelQuality.add(q3);
        panelQuality.add(q4);
        panelQuality.add(q5);
        panelQuality.add(q6);

        // Listen
        MyRadioListener listenerRadio = new MyRadioListener();
        // One shared listener handles all six buttons and tells them apart by action command.
        q1.addActionListener(listenerRadio);
        q2.addActionListener(listenerRadio);
        q3.addActionListener(listenerRadio);
        q4.addActionListener(listenerRadio);
        q5.addActionListener(listenerRadio);
        q6.addActionListener(listenerRadio);

        clearButtonQuality = PM_Utils.getJButon("button_cancel.png");

        // Restores the selection saved in groupData and forgets the user's choice by emptying
        // qsChanged, but still reports a change so the reset button stays tinted.
        ActionListener clearQualityListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                qsChanged = "";
                setQsButtons(groupData.getQs());
                valuesChanged(true);
            }
        };
        clearButtonQuality.addActionListener(clearQualityListener);
        panelQuality.add(clearButtonQuality);

        // Datum
        // -----
        panelDate = new JPanel();
        panelDate.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelDate = new JLabel("Datum");
        panelDate.add(labelDate);

        // The date edit only counts as a change when events are not muted and the combination of
        // filled boxes is one that dateCorrect accepts.
        ActionListener changeDateListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (stopChangeDatum) {
                    return;
                }
                if (!changeDate.dateCorrect()) {
                    return;
                }

                valuesChanged(true);
            }
        };

        // The listener is created before ChangeDate because ChangeDate attaches it to all six
        // combo boxes in its constructor.
        changeDate = new ChangeDate(changeDateListener);

        panelDate.add(changeDate.datumJahr);
        panelDate.add(new JLabel("."));
        panelDate.add(changeDate.datumMonat);
        panelDate.add(new JLabel("."));
        panelDate.add(changeDate.datumTag);
        panelDate.add(new JLabel("/"));
        panelDate.add(changeDate.datumStunde);
        panelDate.add(new JLabel(":"));
        panelDate.add(changeDate.datumMinute);
        panelDate.add(new JLabel(":"));
        panelDate.add(changeDate.datumSecond);

        // deleteDate leaves stopChangeDatum false, so the next line mutes date events again until
        // setValuesInUpperPanel or the clear-date button calls deleteDate.
        deleteDate();
        stopChangeDatum = true;

        clearButtonDate = PM_Utils.getJButon("button_cancel.png");

        // Resets all six boxes to their first entry with events muted, so clearing the date does
        // not report a change by itself.
        ActionListener clearDateListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteDate();
            }
        };
        clearButtonDate.addActionListener(clearDateListener);
        panelDate.add(clearButtonDate);

        // Zurücksetzen
        // ------------
        panelReset = new JPanel();
        panelReset.setLayout(new FlowLayout(FlowLayout.LEFT));
        labelReset = new JLabel("Zurücksetzen: ");
        panelReset.add(labelReset);

        buttonReset = PM_Utils.getJButon("undo.png");
        // In read-only mode the reset button starts disabled; a later enableUpperPanel call can
        // still change its state.
        if (PM_Utils.isReadOnly()) {
            buttonReset.setEnabled(false);
        }

        panelReset.add(buttonReset);
        ActionListener resetListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doUndo();
            }
        };
        buttonReset.addActionListener(resetListener);

        // Wraps the header panel with both scroll bars turned off, so it is clipped instead of
        // scrolled.
        JScrollPane scrollPane = new JScrollPane(subWindowHeader.getPanel());
        scrollPane.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // Called only after every component it touches exists; the form starts blank and disabled
        // until a group is loaded.
        enableUpperPanel(false);
        pMain.add(scrollPane);
        pMain.add(panelUebernehmen);
        pMain.add(panelIndex1Text);
        pMain.add(panelIndex1);
        pMain.add(panelIndex2Text);
        pMain.add(panelIndex2);
        pMain.add(panelQuality);
        pMain.add(panelDate);
        pMain.add(panelReset);

        return pMain;
    }

    // =======================================================================
    private void valuesChanged(boolean changed) {
        // The warning colour on the reset button shows that unsaved edits exist;
        // valuesChanged(false) from setValuesInUpperPanel clears it.
        if (changed) {
            buttonReset.setBackground(COLOR_WARNING);
        } else {
            buttonReset.setBackground(COLOR_WINDOW_BACKGROUND);
        }
        windowGroupSource.valuesChanged(changed);
    }

    // =======================================================================
    private void toggelTextInIndexLabel(JLabel indexLabel) {

        String label = indexLabel.getText();

        // Compares against the label text saved before any change, so the second check cannot undo
        // the first flip in the same call; an empty label matches neither message and stays as it
        // is.
        if (label.equals(PM_I18n.getMsg("winGrpIndNotTouch"))) {
            indexLabel.setText(PM_I18n.getMsg("winGrpIndDelete"));
            indexLabel.setForeground(COLOR_WARNING);

        }

        if (label.equals(PM_I18n.getMsg("winGrpIndDelete"))) {
            indexLabel.setText(PM_I18n.getMsg("winGrpIndNotTouch"));
            indexLabel.setForeground(Color.GREEN);
        }
    }

    // =======================================================================
    private void setTextInIndexLabel(boolean indexUngleich, JLabel indexLabel) {

        // A true flag means the group holds differing index entries, so the label offers the keep
        // or delete choice; otherwise it is empty and the delete toggle does nothing.
        if (indexUngleich) {
            indexLabel.setText(PM_I18n.getMsg("winGrpIndNotTouch"));
            indexLabel.setForeground(Color.GREEN);

        } else {
            indexLabel.setText("");
            indexLabel.setForeground(Color.GREEN);
        }
    }

    // =======================================================================
    private class MyRadioListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Turns the action command into its digit, for example "q6" into "6".
            qsChanged = e.getActionCommand().substring(1);
            valuesChanged(true);
        }
    }

    // =======================================================================
    private void deleteDate() {
        // setSelectedIndex can fire the date listener, so events are muted while the six boxes are
        // reset and unmuted at the end.
        stopChangeDatum = true;
        changeDate.datumJahr.setSelectedIndex(0);
        changeDate.datumMonat.setSelectedIndex(0);
        changeDate.datumTag.setSelectedIndex(0);
        changeDate.datumStunde.setSelectedIndex(0);
        changeDate.datumMinute.setSelectedIndex(0);
        changeDate.datumSecond.setSelectedIndex(0);
        stopChangeDatum = false;

    }

    // =======================================================================
    public void setValuesInUpperPanel() {

        // With no thumbnails, enableUpperPanel(true) leaves the form enabled but blank, and no
        // group values are read.
        if (!groupData.hasThumbs()) {
            enableUpperPanel(true);
            return;
        }

        // Enabling also blanks every field and date box, so the values set below always start from
        // an empty form.
        enableUpperPanel(true);

        // Called before any getter below, which read the values this call prepares.
        groupData.setValues();

        String index1Text = "";

        // The index text is built from the sorted set returned by getGleicheIndizes1 and replaces
        // whatever the user typed.
        index1Text = PM_Utils.sortedSetToString(groupData.getGleicheIndizes1());
        index1.setText(index1Text);
        setTextInIndexLabel(groupData.hasUngleicheIndizes1(), labelInfoIndex1);

        String index2Text = "";

        index2Text = PM_Utils.sortedSetToString(groupData.getGleicheIndizes2());
        index2.setText(index2Text);

        setTextInIndexLabel(groupData.hasUngleicheIndizes2(), labelInfoIndex2);

        // Programmatic setSelected does not fire action events in Swing, so MyRadioListener stays
        // silent and qsChanged is then reset to mean unchanged.
        setQsButtons(groupData.getQs());
        qsChanged = "";

        // The date always starts empty after loading, and date events are unmuted from here on.
        deleteDate();

        // Loaded values count as the unmodified state, which removes the warning tint and notifies
        // windowGroupSource.
        valuesChanged(false);
    }

    // =======================================================================
    private void setQsButtons(int qs) {
        // Values 1 to 6 select the matching button; any other value, such as 0, clears the group
        // so that no category is shown.
        switch (qs) {
        case 1:
            q1.setSelected(true);
            break;
        case 2:
            q2.setSelected(true);
            break;
        case 3:
            q3.setSelected(true);
            break;
        case 4:
            q4.setSelected(true);
            break;
        case 5:
            q5.setSelected(true);
            break;
        case 6:
            q6.setSelected(true);
            break;

        default:
            groupCat.clearSelection();
            break;
        }
    }

    // =======================================================================
    public String getQsChanged() {
        // Empty string when the category was untouched or reset; otherwise a single digit from "1"
        // to "6".
        return qsChanged;
    }

    // =======================================================================
    public void enableUpperPanel(boolean enable) {

        // Fields are blanked whether the panel is being enabled or disabled.
        index1.setText("");
        index1.setEnabled(enable);

        index2.setText("");
        index2.setEnabled(enable);
        labelInfoIndex1.setText("");
        labelInfoIndex1.setEnabled(enable);

        labelInfoIndex2.setText("");
        labelInfoIndex2.setEnabled(enable);

        setCatEnable(enable);
        // Category selection is only cleared when disabling; when enabling, the current button
        // selection is kept.
        if (!enable) {
            groupCat.clearSelection();
        }

        changeDate.datumJahr.setEnabled(enable);
        changeDate.datumMonat.setEnabled(enable);
        changeDate.datumTag.setEnabled(enable);
        changeDate.datumStunde.setEnabled(enable);
        changeDate.datumMinute.setEnabled(enable);
        changeDate.datumSecond.setEnabled(enable);

        // Unlike deleteDate, this reset does not mute date events, so the listener's result
        // depends on the current value of stopChangeDatum.
        changeDate.datumJahr.setSelectedIndex(0);
        changeDate.datumMonat.setSelectedIndex(0);
        changeDate.datumTag.setSelectedIndex(0);
        changeDate.datumStunde.setSelectedIndex(0);
        changeDate.datumMinute.setSelectedIndex(0);
        changeDate.datumSecond.setSelectedIndex(0);

        // This runs on every call, so it also sets the reset button's enabled state after the
        // read-only check in getUpperPanel.
        buttonReset.setEnabled(enable);

    }

    // =======================================================================
    private void setCatEnable(boolean enable) {
        // Only changes whether the buttons are enabled; the selection is left as it is.
        q1.setEnabled(enable);
        q2.setEnabled(enable);
        q3.setEnabled(enable);
        q4.setEnabled(enable);
        q5.setEnabled(enable);
        q6.setEnabled(enable);
    }

    // =======================================================================
    public String getIndex_1() {
        // Returns the raw text of the field, which may be empty.
        return index1.getText();
    }

    // =======================================================================
    public String getIndex_2() {
        return index2.getText();

    }

    // =======================================================================
    public boolean indizes1Loeschen() {
        // True only while the info label shows the delete message set by the toggle button.
        return labelInfoIndex1.getText()
                .equals(PM_I18n.getMsg("winGrpIndDelete"));

    }

    /**
     * Same rule as indizes1Loeschen, applied to the second index label.
     */
    public boolean indizes2Loeschen() {
        return labelInfoIndex2.getText()
                .equals(PM_I18n.getMsg("winGrpIndDelete"));

    }

    // =======================================================================
    private void doUndo() {
        // Undo reloads everything from groupData, discarding all edits and clearing the date.
        setValuesInUpperPanel();
    }

    // =======================================================================
    public class ChangeDate {

        /**
         * Each box's list comes from PM_Utils with the flag true; the date checks below treat an
         * entry that trims to empty as not filled.
         */
        public JComboBox datumJahr = null;
        public JComboBox datumMonat = null;
        public JComboBox datumTag = null;
        public JComboBox datumStunde = null;
        public JComboBox datumMinute = null;
        public JComboBox datumSecond = null;
        /**
         * These hold the trimmed selections captured by getValues and are overwritten on every
         * check.
         */
        private String jj;
        private String mm;
        private String tt;
        private String hh;
        private String min;
        private String second;

        // -------------------------------------------------------------------
        public ChangeDate(ActionListener changeListener) {

            datumJahr = new JComboBox(PM_Utils.getJahre(true));
            datumMonat = new JComboBox(PM_Utils.getMonate(true));
            datumTag = new JComboBox(PM_Utils.getTage(true));

            datumStunde = new JComboBox(PM_Utils.getStunden(true));
            datumMinute = new JComboBox(PM_Utils.getMinuten(true));
            datumSecond = new JComboBox(PM_Utils.getSekunden(true));

            // One listener receives events from all six boxes, so any part of the date can trigger
            // a change check.
            datumTag.addActionListener(changeListener);
            datumMonat.addActionListener(changeListener);
            datumJahr.addActionListener(changeListener);
            datumStunde.addActionListener(changeListener);
            datumMinute.addActionListener(changeListener);
            datumSecond.addActionListener(changeListener);

        }

        // -------------------------------------------------------------------
        private void getValues() {
            // The selected items are cast to String, so the box contents are expected to be
            // strings.
            jj = ((String) datumJahr.getSelectedItem()).trim();
            mm = ((String) datumMonat.getSelectedItem()).trim();
            tt = ((String) datumTag.getSelectedItem()).trim();
            hh = ((String) datumStunde.getSelectedItem()).trim();
            min = ((String) datumMinute.getSelectedItem()).trim();
            second = ((String) datumSecond.getSelectedItem()).trim();

        }

        // -------------------------------------------------------------------
        public boolean dateCorrect() {

            getValues();

            // All boxes empty is accepted and means no date is set.
            if (jj.length() == 0 && mm.length() == 0 && tt.length() == 0
                    && hh.length() == 0 && min.length() == 0
                    && second.length() == 0) {
                return true;
            }

            // A fully filled date and time is accepted as it stands.
            if (jj.length() != 0 && mm.length() != 0 && tt.length() != 0
                    && hh.length() != 0 && min.length() != 0
                    && second.length() != 0) {
                return true;
            }

            // A year with day, hour, minute and second empty is accepted whether or not the month
            // is set, for example year only or year and month.
            if (jj.length() != 0 && tt.length() == 0 && hh.length() == 0
                    && min.length() == 0 && second.length() == 0) {
                return true;
            }

            // Any other mix is rejected, for example a year and a day with no time, or an hour
            // without a year.
            return false;
        }

        // -------------------------------------------------------------------
        public Date getDate() {

            getValues();

            // An entirely empty date yields null, so no date is applied.
            if (jj.length() == 0 && mm.length() == 0 && tt.length() == 0
                    && hh.length() == 0 && min.length() == 0
                    && second.length() == 0) {
                return null;

            }

            // Empty parts default to "01"; for example year 2010 and month 05 with the rest empty
            // build "01.05.2010 01:01:01".
            mm = mm.length() == 0 ? "01" : mm;
            tt = tt.length() == 0 ? "01" : tt;

            // Hour, minute and second also default to "01", so the time part is never blank.
            hh = hh.length() == 0 ? "01" : hh;
            min = min.length() == 0 ? "01" : min;
            second = second.length() == 0 ? "01" : second;

            // Builds day.month.year followed by hour:minute:second, and that string is passed to
            // PM_Utils.datumToDate.
            String date = tt + "." + mm + "." + jj;
            String time = hh + ":" + min + ":" + second;

            String datAndTime = date + " " + time;

            return PM_Utils.datumToDate(datAndTime);

        }

        // -------------------------------------------------------------------
        public String getDateDisplay() {

            getValues();

            // Uses the same year-only pattern that dateCorrect accepts.
            if (jj.length() != 0 && tt.length() == 0 && hh.length() == 0
                    && min.length() == 0 && second.length() == 0) {

                // Returns "ym" when the month is also set and "y" for a year on its own.
                if (mm.length() != 0) {
                    return "ym";
                }
                return "y";
            }

            // Every other combination, including a full date or an empty one, returns null.
            return null;

        }

    }

}
