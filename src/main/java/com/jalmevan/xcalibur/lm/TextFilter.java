package com.jalmevan.xcalibur.lm;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * A text normalisation step, applied to a string or to every line of a Reader.
 */
public interface TextFilter {
	String filter(String text);

	/**
	 * An IOException from either stream reaches the caller.
	 */
	void filter(Reader is, Writer os) throws IOException;
}
