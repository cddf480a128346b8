/*
 * Builds two alternative rows of six quality controls and reports checkbox changes to registered
 * listeners. getPaneQS creates six checkboxes whose clicks all run checkBoxChanged, which packs
 * their states into a bit mask and passes it to every listener as a PM_Action. getPanelQuality
 * creates six grouped radio buttons. The listener list is static, so a listener added once hears
 * changes from every instance, and the checkbox methods work only after getPaneQS has created the
 * boxes.
 */
package pm.utilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

	/**
 * Select quality of pictures.
 * Inform listener, if quality peaks are changed.
 * Views:
 * - CheckBox for selecting one or more peaks
 * - RadioButton for selecting one peak
 */
public class PM_Quality {
	
	@SuppressWarnings("unused")
	private static final String TAG = PM_Quality.class.getSimpleName();
	private JRadioButton rb1 = null;
	private JRadioButton rb2 = null;
	private JRadioButton rb3 = null;
	private JRadioButton rb4 = null;
	private JRadioButton rb5 = null;
	private JRadioButton rb6 = null;
	private JCheckBox q1 = null;
	private JCheckBox q2 = null;
	private JCheckBox q3 = null;
	private JCheckBox q4 = null;
	private JCheckBox q5 = null;
	private JCheckBox q6 = null;
	/**
	 * Shared by all instances; addChangeListener rejects a listener already present, as judged by
	 * equals.
	 */
	private static Vector<PM_Listener> changeListener = new Vector<>();
	
	public PM_Quality() {
	}
	
	public static void addChangeListener (final PM_Listener l) {
		if (! changeListener.contains(l)) 
			changeListener.add(l);
	}
	
	/**
	 * Wraps the mask in a new PM_Action for each listener and ignores each listener's boolean
	 * result.
	 */
	private static void fireChangeListener(final Object e) {
		for (final PM_Listener l : changeListener) {
			l.actionPerformed(new PM_Action(e));
		}
	}

	/**
	 * @param selected all peaks in checkboxes.
	 */
	public void setSelectedAll(final boolean selected) {
			// Requires getPaneQS to have run, since the boxes are null until then; setSelected
			// fires no action events, so listeners are not told about this change.
			q1.setSelected(selected);
			q2.setSelected(selected);
			q3.setSelected(selected);
			q4.setSelected(selected);
			q5.setSelected(selected);
			q6.setSelected(selected);
	}
	
	public JPanel getPaneQS() {
		final JPanel panelQuality = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// One listener serves all six boxes: whichever box changed, the whole mask is recomputed
		// and sent.
		final ActionListener actionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				checkBoxChanged();
			}
		};
		q1 = new JCheckBox();
		q2 = new JCheckBox();
		q3 = new JCheckBox();
		q4 = new JCheckBox();
		q5 = new JCheckBox();
		q6 = new JCheckBox();
		panelQuality.add(q1);
		panelQuality.add(q2);
		panelQuality.add(q3);
		panelQuality.add(q4);
		panelQuality.add(q5);
		panelQuality.add(q6);
		q1.addActionListener(actionListener);
		q2.addActionListener(actionListener);
		q3.addActionListener(actionListener);
		q4.addActionListener(actionListener);
		q5.addActionListener(actionListener);
		q6.addActionListener(actionListener);

		return panelQuality;
	}
	
	/*
	 *  Deliver the selected check boxes as bit mask (q1 = bit 0 ... q6 = bit 5).
	 */
	private void checkBoxChanged() {
		// Bit n-1 stands for box qn; with q1 and q3 checked the mask is 1 | 4 = 5, and with none
		// checked 0 is still sent.
		int q = 0;
		if (q1.isSelected()) q |= 1;
		if (q2.isSelected()) q |= 2;
		if (q3.isSelected()) q |= 4;
		if (q4.isSelected()) q |= 8;
		if (q5.isSelected()) q |= 0x10;
		if (q6.isSelected()) q |= 0x20;
		// The int is boxed to an Integer for the Object parameter.
		fireChangeListener(q);
	}
	
	private void setQsEnable() {
		int _count = 0;
		if (q1.isSelected()) 
;
		if (q2.isSelected()) 
;
		if (q3.isSelected()) 
;
		if (q4.isSelected()) 
;
		if (q5.isSelected()) 
;
		if (q6.isSelected()) 
;
	}
	
	public JPanel getPanelQuality() {
		final JPanel panelQuality = new JPanel();
		panelQuality.setLayout(new BoxLayout(panelQuality, BoxLayout.X_AXIS));
		rb1 = new JRadioButton();
		rb2 = new JRadioButton();
		rb3 = new JRadioButton();
		rb4 = new JRadioButton();
		rb5 = new JRadioButton();
		rb6 = new JRadioButton();
		// Action commands q1 to q6 name each button in the ActionEvent it sends.
		rb1.setActionCommand("q1");
		rb2.setActionCommand("q2");
		rb3.setActionCommand("q3");
		rb4.setActionCommand("q4");
		rb5.setActionCommand("q5");
		rb6.setActionCommand("q6");
		// The group allows at most one of the six radio buttons to be selected at a time.
		final ButtonGroup qualities = new ButtonGroup();
		qualities.add(rb1);
		qualities.add(rb2);
		qualities.add(rb3);
		qualities.add(rb4);
		qualities.add(rb5);
		qualities.add(rb6);
		panelQuality.add(rb1);
		panelQuality.add(rb2);
		panelQuality.add(rb3);
		panelQuality.add(rb4);
		panelQuality.add(rb5);
		panelQuality.add(rb6);
		final MyRadioListener myListener = new MyRadioListener();
		rb1.addActionListener(myListener);
		rb2.addActionListener(myListener);
		rb3.addActionListener(myListener);
		rb4.addActionListener(myListener);
		rb5.addActionListener(myListener);
		rb6.addActionListener(myListener);
		return panelQuality;
	}
	/**
	 * Needs getPanelQuality to have created the buttons first, since they are null until then.
	 */
	private void clear() {
		rb1.setSelected(false);
		rb2.setSelected(false);
		rb3.setSelected(false);
		rb4.setSelected(false);
		rb5.setSelected(false);
		rb6.setSelected(false);
	}

/***************************** internal ****************************************/
	class MyRadioListener implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
		}
	}

}
