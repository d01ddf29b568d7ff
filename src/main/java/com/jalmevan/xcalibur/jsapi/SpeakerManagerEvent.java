package com.jalmevan.xcalibur.jsapi;

import java.util.EventObject;

import javax.speech.recognition.SpeakerProfile;

/**
 * An event of a SpeakerManager: its id (850-855) and the profile concerned.
 */
public class SpeakerManagerEvent extends EventObject
{
	/**
	 * Meant to be one of 850 to 855 as listed in SpeakerManagerListener; it is not checked here.
	 */
	private int id_;
	private SpeakerProfile profile_;

	/**
	 * p may be null when no personal profile is concerned.
	 */
	public SpeakerManagerEvent(SpeakerManager src, int id, SpeakerProfile p)
	{
		super(src);
		id_ = id;
		profile_ = p;
	}

	public int getId()
	{
		return id_;
	}

	/**
	 * @return the profile, null when no personal profile is concerned
	 */
	public SpeakerProfile getSpeakerProfile()
	{
		return profile_;
	}
}
