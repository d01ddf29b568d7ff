/*
 * Lists a speaker manager's profiles in a Swing frame and drives the manager from buttons.
 * createFrame builds the list, the buttons and the name field, registers this object as the
 * manager's listener and fills the list. Each button calls the manager directly. Each manager
 * event schedules refresh, which rebuilds the list and the current-speaker label from the manager.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.jsapi.SpeakerManager;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerEvent;
import com.jalmevan.xcalibur.jsapi.SpeakerManagerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.speech.recognition.SpeakerProfile;

/**
 * Frame over the speaker list of a speaker manager: select, create, save, revert and delete
 * speaker profiles. The list follows the manager's events.
 */
public class UserConfig implements SpeakerManagerListener
{
	private final SpeakerManager sm_;
	/**
	 * Shared with the JList, so refresh changes what the frame shows without touching the list
	 * itself.
	 */
	private final DefaultListModel<SpeakerProfile> speakers_ = new DefaultListModel<>();
	private final JLabel current_ = new JLabel();

	public UserConfig(SpeakerManager sm)
	{
		sm_ = sm;
	}

	/**
	 * @return a new frame, not yet shown
	 */
	public Component createFrame()
	{
		JList<SpeakerProfile> list = new JList<>(speakers_);
		// Passes the formatted text instead of the profile, so the default renderer draws that
		// string rather than the profile's toString.
		list.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object value, int index,
					boolean selected, boolean focus) {
				return super.getListCellRendererComponent(l, text((SpeakerProfile) value), index,
						selected, focus);
			}
		});
		JTextField name = new JTextField();

		JPanel buttons = new JPanel(new GridLayout(0, 1));
		button(buttons, "Select", () -> sm_.setCurrentSpeaker(list.getSelectedValue()));
		button(buttons, "New", () -> sm_.newSpeakerProfile(
				new SpeakerProfile(null, name.getText(), null), null, true));
		button(buttons, "Save", () -> sm_.saveCurrentSpeakerProfile());
		button(buttons, "Revert", () -> sm_.revertCurrentSpeaker());
		button(buttons, "Delete", () -> {
			// Guards against an empty selection, which would give null.
			if (list.getSelectedValue() != null)
				sm_.deleteSpeaker(list.getSelectedValue());
		});

		JFrame frame = new JFrame("Speakers");
		frame.getContentPane().add(current_, BorderLayout.NORTH);
		frame.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.EAST);
		frame.getContentPane().add(name, BorderLayout.SOUTH);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		sm_.addListener(this);
		// Filled before pack, so the frame is sized to the current list and label.
		refresh();
		frame.pack();
		return frame;
	}

	private static void button(JPanel buttons, String label, Runnable action)
	{
		JButton b = new JButton(label);
		b.addActionListener(e -> action.run());
		buttons.add(b);
	}

	private static String text(SpeakerProfile p)
	{
		if (p == null)
			return "(none)";
		// For id u1, name Ann and no variant this gives "u1 Ann"; a variant v2 makes it "u1 Ann
		// (v2)".
		return p.getId() + " " + (p.getName() == null ? "" : p.getName())
				+ (p.getVariant() == null ? "" : " (" + p.getVariant() + ")");
	}

	private void refresh()
	{
		// Clears and adds every known speaker again rather than applying the event's change, so
		// every event type gets the same handling.
		speakers_.clear();
		for (SpeakerProfile p : sm_.listKnownSpeakers())
			speakers_.addElement(p);
		current_.setText("Current: " + text(sm_.getCurrentSpeaker()));
	}

	// Events may come from any thread; the list is refreshed on Swing's.
	public void speakerCreated(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
	public void speakerDeleted(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
	public void speakerReverted(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
	public void speakerSaved(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
	public void speakerUpdated(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
	public void speakerChanged(SpeakerManagerEvent e) { SwingUtilities.invokeLater(this::refresh); }
}
