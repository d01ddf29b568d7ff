package com.jalmevan.xcalibur.jsapi;

import java.util.EventListener;

/**
 * Receives the events of a SpeakerManager.
 */
public interface SpeakerManagerListener extends EventListener
{
	/** A speaker profile was created (850). */
	void speakerCreated(SpeakerManagerEvent e);

	/** A speaker profile was deleted (851). */
	void speakerDeleted(SpeakerManagerEvent e);

	/** The current speaker was reverted (852). */
	void speakerReverted(SpeakerManagerEvent e);

	/** A speaker profile was saved (853). */
	void speakerSaved(SpeakerManagerEvent e);

	/** The record of the current speaker was updated (854). */
	void speakerUpdated(SpeakerManagerEvent e);

	/** The current speaker changed (855). */
	void speakerChanged(SpeakerManagerEvent e);
}
