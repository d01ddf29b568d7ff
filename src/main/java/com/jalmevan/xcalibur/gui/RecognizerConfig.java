/*
 * Shows a recognizer's properties as editable fields and writes them back. The constructor lays
 * out one labeled spinner or check box per property and fills them from getRecognizerProperties.
 * The Apply button calls apply, which sets every property from its field and commits the
 * recognizer's changes. Instead of throwing, apply puts any exception's text in the status label.
 */
package com.jalmevan.xcalibur.gui;

import com.jalmevan.xcalibur.jsapi.Recognizer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.speech.recognition.RecognizerProperties;

/**
 * Panel over the properties of a recognizer: one field per property; "Apply" sets them and
 * commits the recognizer's changes, a vetoed value is shown below.
 */
public class RecognizerConfig extends JPanel
{
	private final Recognizer recognizer_;
	/**
	 * Fractions run from 0 to 1 in steps of 0.05; each spinner starts at its minimum until show
	 * puts in the recognizer's values.
	 */
	private final JSpinner confidenceLevel_ = spinner(0.0, 1.0, 0.05);
	private final JSpinner sensitivity_ = spinner(0.0, 1.0, 0.05);
	private final JSpinner speedVsAccuracy_ = spinner(0.0, 1.0, 0.05);
	/**
	 * Timeouts run from 0 to 10 seconds in steps of 0.1.
	 */
	private final JSpinner completeTimeout_ = spinner(0.0, 10.0, 0.1);
	private final JSpinner incompleteTimeout_ = spinner(0.0, 10.0, 0.1);
	/**
	 * Whole numbers from 1 to 100, starting at 1.
	 */
	private final JSpinner numResultAlternatives_ = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
	private final JCheckBox resultAudioProvided_ = new JCheckBox();
	private final JCheckBox trainingProvided_ = new JCheckBox();
	private final JLabel status_ = new JLabel(" ");

	public RecognizerConfig(Recognizer r)
	{
		super(new BorderLayout());
		recognizer_ = r;

		// Zero rows with two columns lets the grid grow by one row per label and field pair, in
		// the order of the add calls below.
		JPanel fields = new JPanel(new GridLayout(0, 2));
		add(fields, "Confidence level", confidenceLevel_);
		add(fields, "Sensitivity", sensitivity_);
		add(fields, "Speed vs. accuracy", speedVsAccuracy_);
		add(fields, "Complete timeout (s)", completeTimeout_);
		add(fields, "Incomplete timeout (s)", incompleteTimeout_);
		add(fields, "Result alternatives", numResultAlternatives_);
		add(fields, "Result audio", resultAudioProvided_);
		add(fields, "Training", trainingProvided_);

		JButton apply = new JButton("Apply");
		apply.addActionListener(e -> apply());
		JPanel south = new JPanel(new BorderLayout());
		south.add(status_, BorderLayout.CENTER);
		south.add(apply, BorderLayout.EAST);

		add(fields, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
		// Without this the fields would show their minimums rather than the recognizer's current
		// values.
		show(properties());
	}

	private static JSpinner spinner(double min, double max, double step)
	{
		return new JSpinner(new SpinnerNumberModel(min, min, max, step));
	}

	private static void add(JPanel fields, String label, java.awt.Component field)
	{
		fields.add(new JLabel(label));
		fields.add(field);
	}

	private RecognizerProperties properties()
	{
		return recognizer_.getRecognizerProperties();
	}

	private static float value(JSpinner s)
	{
		return ((Number) s.getValue()).floatValue();
	}

	private void show(RecognizerProperties p)
	{
		// Casting to double keeps each value a Double like the model's bounds, which the model
		// compares it with when stepping.
		confidenceLevel_.setValue((double) p.getConfidenceLevel());
		sensitivity_.setValue((double) p.getSensitivity());
		speedVsAccuracy_.setValue((double) p.getSpeedVsAccuracy());
		completeTimeout_.setValue((double) p.getCompleteTimeout());
		incompleteTimeout_.setValue((double) p.getIncompleteTimeout());
		numResultAlternatives_.setValue(p.getNumResultAlternatives());
		resultAudioProvided_.setSelected(p.isResultAudioProvided());
		trainingProvided_.setSelected(p.isTrainingProvided());
	}

	private void apply()
	{
		RecognizerProperties p = properties();
		try {
			// A vetoed setter throws before commitChanges, so the later properties are not set and
			// no commit happens, though the earlier setters have already run.
			p.setConfidenceLevel(value(confidenceLevel_));
			p.setSensitivity(value(sensitivity_));
			p.setSpeedVsAccuracy(value(speedVsAccuracy_));
			p.setCompleteTimeout(value(completeTimeout_));
			p.setIncompleteTimeout(value(incompleteTimeout_));
			p.setNumResultAlternatives(((Number) numResultAlternatives_.getValue()).intValue());
			p.setResultAudioProvided(resultAudioProvided_.isSelected());
			p.setTrainingProvided(trainingProvided_.isSelected());
			recognizer_.commitChanges();
			// A single space rather than empty text keeps the label one line tall, so the layout
			// does not shift.
			status_.setText(" ");
		} catch (PropertyVetoException e) {
			status_.setText(e.getMessage());
		} catch (Exception e) {
			status_.setText(e.toString());
		}
	}
}
