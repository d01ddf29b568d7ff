package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.tools.TokenSequence;

/**
 * The tokens of a (partial) recognition result, as the recognizer hands them to its result filters
 * (written-form mappings rewrite them in place).
 */
public class PartialResultTokenSequence extends TokenSequence {

	/**
	 * No public constructor; instances only wrap an existing engine handle.
	 */
	protected PartialResultTokenSequence(long handle) {
		super(handle);
	}
}
