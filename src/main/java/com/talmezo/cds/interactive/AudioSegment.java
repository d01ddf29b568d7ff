package com.talmezo.cds.interactive;

import com.talmezo.audio.ISampleStream;

public class AudioSegment extends ISampleStream {
	/**
	 * Integer values are passed to native code as encodingFormat, so they must stay stable.
	 */
	public enum EncodedAudioFormat
	{
		ENCODEDAUDIOFORMAT_SPEEX(0),
		
		// Opus codec (http://www.opus-codec.org/).
		ENCODEDAUDIOFORMAT_OPUS(1),
		// Same as Opus format but Opus samples packed in Standard Ogg Container.
		ENCODEDAUDIOFORMAT_OGG_OPUS(2);	
		
		EncodedAudioFormat(int value) { value_ = value; } 
		public int intValue() { return value_; }
		private final int value_;
	}

	protected AudioSegment(long handle) {
		super(handle);	
	}
}
