package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.gui.UserConfig;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.recognition.UserProfile;
import com.talmezo.recognition.IUserProfile;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.speech.VendorDataException;
import javax.speech.recognition.SpeakerProfile;

/**
 * Class implementing the JSAPI Speaker Manager paradigm. 
 * It provides the necessary methods to manage speaker profiles. 
 * 
 */
public class SpeakerManager implements javax.speech.recognition.SpeakerManager
{
	/**
	 * Null while no personal (non-group) profile is selected; a group selection is tracked in
	 * currentGroup_ instead.
	 */
	private SpeakerProfile currentProfile_= null;
	private String currentGroup_ = null;
	private Vector listeners_= new Vector();
	private Recognizer recognizer_= null;
	/**
	 * Maps each known SpeakerProfile to a Boolean; true marks a group (domain) profile, which
	 * listKnownSpeakers(false) leaves out.
	 */
	private Hashtable speakerTable_ = new Hashtable();
	/**
	 * Maps profile id to the SpeakerProfile object; ids are unique, so writeRecord and
	 * newSpeakerProfile reject an id already bound to another object.
	 */
	private Hashtable idTable_ = new Hashtable();
	/**
	 * Profile id to parent group id for profiles created without persistence; an entry is dropped
	 * once the profile is saved, written or deleted.
	 */
	private Hashtable tmpRecords_ = new Hashtable();
	private com.jalmevan.xcalibur.recognition.SpeakerManager sm_;

	public SpeakerManager (com.jalmevan.xcalibur.recognition.SpeakerManager sm,
							Recognizer r) 
	{
		sm_ = sm;
		recognizer_ = r;

		// init must fill the tables before setCurrentSpeaker, since that method looks profiles up
		// in speakerTable_.
		init();
		setCurrentSpeaker(null);
	}

	private void init ()
	{
		String profileNames[] = sm_.listProfiles();

		for (int i = 0; i < profileNames.length; i++)
		{
			// Builds one SpeakerProfile per stored record, keyed by the record key rather than by
			// the listed name.
			DbUserProfile rec = sm_.getRecord(profileNames[i]);
			String profileName = rec.getKey();
			SpeakerProfile p = new SpeakerProfile (
					profileName,
					rec.getSpeakerName(), rec.getVariantName());
			idTable_.put(profileName, p);
			speakerTable_.put(p, new Boolean(rec.isGroup()));
		}
	}

	/**
	 * assign values to data record on basis of SpeakerProfile.
	 * write record-data to persistent storage
	 * register profile (speakerTable_)
	 * update basesystem if conditions apply
	 */
	private SpeakerProfile writeRecord(SpeakerProfile profile,
									   DbUserProfile rec, 
									   boolean register)
		throws IllegalArgumentException, IOException
	{
		// 1.- copy speaker profile data to data record
		if (profile != null)
		{
			rec.setSpeakerName(profile.getName());
			rec.setVariantName(profile.getVariant());
			// Changing the key turns the record into a new personal profile, so the group flag is
			// cleared.
			if (!rec.getKey().equals(profile.getId()))
			{
				rec.setKey(profile.getId());
				rec.setGroup(false);
			}
		}

		// 2.- check validity of data record
		String recName = rec.getKey();
		SpeakerProfile p = (SpeakerProfile) idTable_.get(recName);
		// Identity compare: the same id is allowed only when it is bound to this very profile
		// object.
		if ((p != null) && (p != profile))
		{
			throw new IllegalArgumentException(
				"SpeakerProfile with id="+rec.getKey()+" already defined.");
		}

		// 3.- operate on speaker profile
		if (profile == null)
			profile= new SpeakerProfile(rec.getKey(),
									   rec.getSpeakerName(), 
									   rec.getVariantName());
		// update profile id table
		idTable_.put(profile.getId(), profile);
		
		// 4.- writerecord
		if (rec.getKey().equals((currentProfile_ == null)?"__tmp":currentProfile_.getId()) &&
			!register)
		{
			// write a new profile into recognizers user profile
			// and into 'existing' profiles
			if (rec.getParentGroup() == null)
			{
				throw new IllegalArgumentException(
					"profile for current speaker needs to define parent profile.");
			}
			if (rec.isGroup())
			{
				throw new IllegalArgumentException(
					"profile for current speaker cannot be a group profile.");
			}

			// The record is merged into the live user profile and handed to the recognizer instead
			// of being written to storage.
			IUserProfile up = sm_.getUserProfile(rec.getKey(), rec.getParentGroup());
			((UserProfile) up).getDbUserProfile().joinData(rec);

			if (recognizer_ != null)
				recognizer_.setUserProfile(up);
			// 854 is dispatched to speakerUpdated by sendEvent.
			sendEvent(854, currentProfile_);
		}
		else
		{
			// Once written, the profile is no longer temporary.
			tmpRecords_.remove(rec.getKey());
			sm_.writeRecord (rec);
		}

		// add to speakerTable
		speakerTable_.put(profile, new Boolean(rec.isGroup()));

		return profile;
	}
    
	/**
	* Add a SpeakerManagerListener.
	*/
	public synchronized void addListener(SpeakerManagerListener l)
	{
		listeners_.addElement(l);
	}
    
	// called when the current record changed
	public void currentRecordChanged()
	{
		sendEvent(854, currentProfile_);
	}
    
	/**
	* Delete a user profile. 
	*
	* <P>If <code>speaker</code> is the current speaker, 
	* <code>setCurrentSpeaker(null)</code> 
	* is called and <code>getCurrentSpeaker()</code> will return null.
	*
	* @param speaker the speaker profile to delete.
	* 
	* @throws IllegalArgumentException if speaker is not one of the
	* <code>SpeakerProfiles</code> returned by <code>listKnownSpeakers()</code>
	* 
	* @see SpeakerManagerListener
	* @see SpeakerManagerEvent
	* @see #setCurrentSpeaker
	*/
	public synchronized void deleteSpeaker(SpeakerProfile speaker)
		throws IllegalArgumentException
	{
		if (!speakerTable_.containsKey(speaker)) 
        {
			throw new IllegalArgumentException(
	"'speaker' should be one of the objects returned by 'listKnownSpeakers' method"); 
		}
        
		sm_.removeUserProfile(speaker.getId());
		// Ids are compared by value here, so an equal but distinct id String also resets the
		// current speaker.
		if (currentProfile_ != null && speaker.getId( ).equals(currentProfile_.getId( )))
		{
			setCurrentSpeaker(null);
		}
		tmpRecords_.remove(speaker.getId());
		idTable_.remove(speaker.getId());
		speakerTable_.remove(speaker);

		// 851 is dispatched to speakerDeleted by sendEvent.
		sendEvent (851, speaker);
	}
    
	/**
	* Return a GUI component assisting the user in controlling
	* the SpeakerManager.
	*/
	public synchronized Component getControlComponent ()
	{
		return new UserConfig(this).createFrame();
	}

    /**
     * Returns the SpeakerProfile of the current speaker, 
     * or <code>null</code> if no speaker profile is current.
     *
     */
	public synchronized SpeakerProfile getCurrentSpeaker()
	{
		return currentProfile_;
	}

    /**
     * Obtain the profile associated with a given id.
     *
     * @param id id for which to find the proper profile.
     *
     * @return profile associated with the given id or null if 
	 * the id doesn't represent a known profile.
     */
	public synchronized SpeakerProfile getProfile(String id)
	{
		return (SpeakerProfile) idTable_.get(id);
	}

    /**
     * Return the recognizer associated with the speaker manager.
     *
     */	 
	public Recognizer getRecognizer ()
	{ 
		return recognizer_; 
	}

    /**
     * Return the data record associated with the speaker profile.
     *
     * @param <code>speaker</code> a speaker or null.
     * @return the record, or null for a null speaker unless the allocated recognizer runs without a profile
	 * @exception IllegalArgumentException if <code>speaker</code> 
	 * is neither null nor part of list returned by 'listKnownSpeakers'
     */	 
	public synchronized DbUserProfile
			getRecordFor(SpeakerProfile speaker)
		throws IllegalArgumentException
	{
		DbUserProfile rec;
		if (speaker != null &&
			!speakerTable_.containsKey(speaker)
		) {
			throw new IllegalArgumentException(
		"'speaker' should be one of the objects returned by 'listKnownSpeakers' method"); 
		}

		// check, if speaker is current profile of recognizer_s userprofile
		boolean isCurrent = speaker == null ?
							currentProfile_ == null :
							currentProfile_ == null
								? false 
								: speaker.getId().equals(currentProfile_.getId());

		if (recognizer_ != null &&
			recognizer_.testEngineState(4L) &&
			isCurrent
		) {
			// Works on a copy of the live recognizer record with its parent profile cleared, so
			// edits do not touch the recognizer directly.
			rec = ((UserProfile) recognizer_.getUserProfile()).getDbUserProfile().copy();
			rec.setParentProfile(null);
		} else if (speaker == null) {
			// null stands for no profile, which has no record but the live recognizer's
			rec = null;
		} else if (tmpRecords_.containsKey(speaker.getId())) {
			// speaker not persistent but known to set group profile
			rec = new DbUserProfile (speaker.getId(), false);
			rec.setParentGroup((String) tmpRecords_.get(speaker.getId()));
		} else {
			rec = sm_.getRecord(speaker.getId());
		}
		return rec;
	}

	/**
	* List the known Speaker profiles. 
	*
	*<p>An array of <code>SpeakerProfile</code> objects are 
	* returned.  If no speaker profile exists then the
	* method returns an array of length zero. 
	*
	* <P>The array of <code>SpeakerProfiles</code> returned by 
	* <code>listKnownSpeakers</code> excludes DomainProfiles.
	*
	* @see SpeakerProfile
	*/
	public synchronized SpeakerProfile[] listKnownSpeakers()
	{
		return listKnownSpeakers (false);
	}

	/**
	* List speaker profiles. 
	*<p>Provide support to select, if domain-profiles should be included to result-list.
	*
	* @return array of known speaker profiles.
	*/
	public synchronized SpeakerProfile[] listKnownSpeakers (boolean includeDomainProfiles)
	{
		int i= 0; 
		SpeakerProfile key;
		SpeakerProfile[] rc;

		if (includeDomainProfiles) 
		{
			rc= new SpeakerProfile[speakerTable_.size()];
		}
		else
		{
			// First pass counts non-group entries so the array is sized exactly; the second pass
			// fills it in the same table.
			int size = 0;
			for (Enumeration e = speakerTable_.elements(); 
				e.hasMoreElements();
				)
			{
				if (!((Boolean) e.nextElement()).booleanValue())
					size++;
			}
			rc= new SpeakerProfile[size];
		}

		for(Enumeration e= this.speakerTable_.keys(); e.hasMoreElements();)
		{
			key= (SpeakerProfile)e.nextElement();

			if ((((Boolean) speakerTable_.get(key)).booleanValue()) && 
				!includeDomainProfiles)
			{
				continue;
			}
			rc[i]= key;
			i++; 
		}

		return rc;
	}


    /**
     * Create a new speaker profile. 
     *
     * <P>If the profile has no id, a unique id is generated from the
     * name (or "TMPID" if no name is given) followed by "_" and a number.
     *
     * @param speaker the profile contains the name but not the id
     * 
     * @return A new unique speaker profile. 
     *
	 * @exception IllegalArgumentException 
	 *  if a profile with the same id is already defined.
     * 
     */ 
	public synchronized SpeakerProfile
		newSpeakerProfile (SpeakerProfile speaker)
			throws IllegalArgumentException
	{
		return newSpeakerProfile(speaker, null, false);
	}

	/**
	 * Create a new speaker profile.
	 * @param speaker			speakerProfile
	 * @param parentGroup		speakerProfile based for profile
	 * @param isPersistent		do I remember this speaker
	 *
	 * @return newly created speaker profile
	 *
	 * @see #newSpeakerProfile				
	 */
	public synchronized SpeakerProfile
		newSpeakerProfile (SpeakerProfile speaker,
						   SpeakerProfile parentGroup,
						   boolean isPersistent) 
			throws IllegalArgumentException
	{
		if (speaker == null)
			speaker = new SpeakerProfile(null, null, null);

		// Generates the first free id of the form name_N, counting from 1; for example with
		// "Ann_1" taken, the result is "Ann_2".
		if (speaker.getId() == null)
		{
			String name = speaker.getName();
			if (name == null)
				name = "TMPID";
			String id;
			for (int i = 1; ; i++)
			{
				if (idTable_.containsKey (name + "_" + i) == false)
				{
					id = name + "_" + i;
					break;
				}
			}
			speaker.setId(id);
			speaker.setName(name);
		}

		if (idTable_.get(speaker.getId()) != null)
		{
			throw new IllegalArgumentException ("Profile with id '"+speaker.getId()+"' already defined.");
		}
		// A parent must be a known profile flagged as a group in speakerTable_.
		if (parentGroup != null && 
				(   !speakerTable_.containsKey (parentGroup)
				 || !((Boolean) speakerTable_.get(parentGroup)).booleanValue()))
		{
			throw new IllegalArgumentException ("group is not a known domain profile.");
		}
		if (isPersistent)
		{
			DbUserProfile rec = new DbUserProfile(speaker.getId(), isPersistent);
			// Without an explicit parent, the record inherits the default speaker from the base
			// speaker manager.
			rec.setParentGroup(parentGroup == null ? 
					sm_.getDefaultSpeaker() : 
					parentGroup.getId());

			rec.setSpeakerName(speaker.getName());
			rec.setVariantName(speaker.getVariant());
			try {
			sm_.writeRecord(rec);
			} catch (Exception e)
			{
				// Any write failure is reported as IllegalArgumentException with the profile id.
				throw new IllegalArgumentException("Can not write profile record:"+speaker.getId());
			}
		}
		else if (parentGroup != null)
		{
			// keep group-id to recognizer
			tmpRecords_.put (speaker.getId(), parentGroup.getId());
		}
		speakerTable_.put(speaker, new Boolean(false));
		idTable_.put(speaker.getId(), speaker);
		// 850 is dispatched to speakerCreated by sendEvent.
		sendEvent(850, speaker);
		return speaker;
	}

    /**
     * Read a speaker profile stored in a vendor specific format.
     *
     * <P>This API does not specify a format for data-exchange of speaker-profiles.
     * so this API always returns null.
     *
     * @param input stream to read the speaker profile from.
     *
     * @return always null.
     */ 	
	public synchronized SpeakerProfile
		readVendorSpeakerProfile (InputStream input) 
			throws java.io.IOException, VendorDataException
	{
		return null;
	}
    
	/**
	 * remove speaker manager listener.
	 */ 
	public synchronized void removeListener(SpeakerManagerListener l)
	{
		listeners_.removeElement(l);
	}
	
    /**
     * Reverts the current speaker.
     *
     * <P>If no speaker profile is current but a group profile was selected,
     * the group profile is selected again; otherwise the current speaker
     * profile is reloaded.
     *
     */	 
	public synchronized void revertCurrentSpeaker ()
	{
		if ((currentProfile_  == null)
			&& (currentGroup_ != null)
		) {
			// restore back to base-profile
			setCurrentSpeaker((SpeakerProfile) idTable_.get(currentGroup_));
		} else {
			SpeakerProfile speaker = currentProfile_;
			// Clearing currentProfile_ first defeats the same-speaker shortcut in
			// setCurrentSpeaker, forcing a reload of the profile.
			currentProfile_ = null;
			setCurrentSpeaker(speaker);
		}
		// 852 is dispatched to speakerReverted; the event carries the profile as it is after the
		// reload.
		sendEvent (852, currentProfile_);
	}

    /**
     * Save the current speaker profile.
     *
     * <P>This method saves the data for the current speaker profile. Saving
     * the current profile eliminates the possibility of reverting to a previous
     * version of the speaker profile.
     * 
     * <P> Current profile gets removed from tmpRecords table
     *
     * @throws IllegalArgumentException  if unlearned data was written. this case
     * doesn't apply to the current implementation.
     */ 	 
	public synchronized void saveCurrentSpeakerProfile ()
		throws IllegalArgumentException
	{
		if (currentProfile_ == null) return;

		// Engine state 4 is tested before the live user profile is read and saved; otherwise only
		// the bookkeeping and event happen.
		if (recognizer_ != null &&
			recognizer_.testEngineState(4L)
		) {
			IUserProfile up;
			up = recognizer_.getUserProfile();
			if (up instanceof UserProfile)
			{
				DbUserProfile rec = ((UserProfile) up).getDbUserProfile();
				// Name and variant are copied into the live record so the saved data matches the
				// current SpeakerProfile.
				rec.setVariantName(currentProfile_.getVariant());
				rec.setSpeakerName(currentProfile_.getName());
			}
			sm_.saveUserProfile(up);
		}

		tmpRecords_.remove (currentProfile_.getId());
		sendEvent (853, currentProfile_);
	}

	/**
	* saves speakerProfile for recognizer associated with 
	* speakerManager
	* @param profile	current speakerProfile
	*/
	public synchronized void saveRecord (SpeakerProfile profile, DbUserProfile rec)
		throws IllegalArgumentException, IOException
	{
		String spName = profile.getId();
		String recName = rec.getKey();
		try
		{
			// register=true always sends the record to storage rather than into the live user
			// profile.
			writeRecord (profile, rec, true);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Couldn't save profile:"+e);
		}

		// The id check runs only after the record has been written.
		if (speakerTable_.containsKey(profile))
		{
			if (!spName.equals(recName))
			{
				throw new IllegalArgumentException(
					"Id of registered speaker profile changed (not supported)");
			}
		}

		sendEvent (853, profile);
	}

    /** 
     * Send an event to listeners.
     */ 
	protected synchronized void sendEvent(int id, SpeakerProfile prof)
	{
		SpeakerManagerEvent hse= 
			new SpeakerManagerEvent (this, id, prof);

		for(int i= 0; i < listeners_.size(); i++)
		{
			SpeakerManagerListener l= 
				(SpeakerManagerListener)listeners_.elementAt(i);
			switch (id)
			{
				case 854:
					l.speakerUpdated(hse);
					break;
				case 850:
					l.speakerCreated(hse);
					break;
				case 855:
					l.speakerChanged(hse);
					break;
				case 853:
					l.speakerSaved(hse);
					break;
				case 852:
					l.speakerReverted(hse);
					break;
				case 851:
					l.speakerDeleted(hse);
					break;
				default:
					Log.getErr().writeln( "FATAL: Unknown result event " + id);
					break;
			}
		}
	}

    /**
     * Change the speaker profile.
     *
     * <P>Selecting a new current speaker causes the following.
     *
     * <ul>
     *   <li> getCurrentSpeaker() will return 'speaker', or null if
     *        'speaker' is a domain profile.
     *   <li> the matching user profile is passed to the recognizer.
     * </ul>
     *
     * @param speaker a speaker profile returned by <code>listKnownSpeakers()</code>,
     * or null to change to undefined speaker.
     *     
     * @exception IllegalArgumentException Exception raised if speaker is not one
     * of the known speaker profiles.
     * 
     * @see #listKnownSpeakers */
	public synchronized void setCurrentSpeaker (SpeakerProfile speaker)
		throws IllegalArgumentException 
	{
		// Reselecting the current profile object is a no-op and sends no event; null always goes
		// through.
		if  ( speaker != null
			 && (currentProfile_) != null
			 && currentProfile_ == speaker
			)
		{
			return; // speaker == currentProfile_
		}

		if (speaker != null &&
			!speakerTable_.containsKey(speaker)
		) {
			throw new IllegalArgumentException(
	"'speaker' should be one of the objects returned by 'listKnownSpeakers' method, or null."); 
		}
		boolean domainProfile;
		String usrId;
		// a null speaker is treated as a domain profile
		if (speaker == null)
		{
			domainProfile = true;
			usrId = null;
		}
		else
		{
			domainProfile = ((Boolean) speakerTable_.get(speaker)).booleanValue();
			usrId = speaker.getId();
		}

		// A group selection leaves currentProfile_ null and remembers the group id for
		// revertCurrentSpeaker.
		if (domainProfile)
		{
			currentProfile_ = null;
			if (speaker != null)
			{
				currentGroup_ = speaker.getId();
			}
		} else { 
			currentProfile_ = speaker;
			currentGroup_ = null;
		}

		// select user profile to use
		IUserProfile up;

		// A temporary profile is loaded against the group recorded for it at creation.
		if (usrId != null && tmpRecords_.containsKey(usrId))
		{
			up = sm_.getUserProfile (usrId,
						(String) tmpRecords_.get(usrId));
		} else if (domainProfile) { 
			up = sm_.getUserProfile (null, usrId);			
		} else { 
			up = sm_.getUserProfile (usrId);
		}

		if (currentProfile_ != null)
		{
			// The id, name and variant of the current profile are overwritten from the loaded user
			// profile.
			currentProfile_.setId(up.getProfileName());
			if (up instanceof UserProfile)
			{
				DbUserProfile rec = ((UserProfile) up).getDbUserProfile();
				currentProfile_.setVariant(rec.getVariantName());
				currentProfile_.setName(rec.getSpeakerName());
			}
		}
		if (recognizer_ != null)
		{
			recognizer_.setUserProfile(up);
		}
		// 855 is dispatched to speakerChanged; the payload is null when a group or no speaker was
		// selected.
		sendEvent(855, currentProfile_);
	}


	/**
	 * change the parent group of an existing profile and save its record.
	 *
	 * @param profile
	 * @param group
	 */ 
	public synchronized void setParentGroup (SpeakerProfile profile,
											 SpeakerProfile group)
		throws IllegalArgumentException
	{
		if (!speakerTable_.containsKey(profile))
		{
			throw new IllegalArgumentException(
	"'profile' should be one of the objects returned by 'listKnownSpeakers' method"); 
		}
		if (group == null || !speakerTable_.containsKey(group))
		{
			throw new IllegalArgumentException(
	"'group'   should be one of the objects returned by 'listKnownSpeakers' method"); 
		}
		boolean isGroup = ((Boolean) speakerTable_.get(group)).booleanValue();
		if (isGroup == false)
		{
			throw new IllegalArgumentException(
				"Profile with id="+group.getId()+" is not a group-profile.");
		}

		// Validation above ensures getRecordFor gets a registered profile, and the group must
		// carry a true group flag.
		DbUserProfile rec = getRecordFor(profile);
		rec.setParentGroup(group.getId());
		try
		{
			saveRecord (profile, rec);
		} catch (IOException e)
		{
			throw new IllegalArgumentException (e.toString());
		}
	}
		

    /**
     * Write the profile of a speaker in an exchange vendor format.
     * Does nothing in this implementation.
     *
     * @param output output stream for writing the speaker profile.
     *
     * @param speaker the speaker profile to exchange.
     */ 
	public synchronized void writeVendorSpeakerProfile(OutputStream output, 
                                                       SpeakerProfile speaker) 
		throws java.io.IOException
	{
	}
}
