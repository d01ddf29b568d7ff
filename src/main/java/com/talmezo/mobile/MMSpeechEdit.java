package com.talmezo.mobile;

import com.talmezo.cds.interactive.SpecialtyMapTransferTask;
import com.talmezo.cds.interactive.SpecialtyMapsByLanguageAndVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton facade over MMInteractive that routes dictation into one or more editors and forwards
 * recognizer callbacks to an optional delegate. It registers itself as MMInteractive's delegate in
 * configure().
 */
public class MMSpeechEdit implements MMInteractiveProtocol
{
   /**
    * Built eagerly when the class loads, so the constructor's side effect on MMInteractive happens
    * on first access to MMSpeechEdit and not at configure().
    */
   private static MMSpeechEdit ourInstance = new MMSpeechEdit();
   /**
    * Null stands for "no editors"; setEditors() never stores an empty array, so a non-null value
    * always holds at least one element.
    */
   private MMEditorAccess mEnabledEditors[]; // MMEditorAccess objects
   /**
    * Editor chosen by the last discoverEditor() call. It is compared by reference to detect focus
    * changes, and it is the editor whose context is captured in audio tags.
    */
   private MMEditorAccess mDiscoveredEditor;
   /**
    * Set before an editor may exist, so updateForCurrentEditingView() re-applies the commands
    * whenever the current editor changes.
    */
   private boolean mEditingCommandsEnabled = false; // the commands are disabled by default
   /**
    * Maps a tagging-data name to the editor and context captured when that editor became current,
    * so late dictation results land in the editor they were spoken for. It is replaced, not
    * cleared, on disconnect.
    */
   private Map<String,MMTaggingData> mAudioTagMap = new HashMap<>();

   /**
    * Optional receiver of forwarded callbacks; every forwarding method checks it for null and
    * drops the event when it is unset.
    */
   public MMSpeechEditProtocol delegate;

   /**
    * This class is a singleton and can only be obtained throught getInstance()
    */
   private MMSpeechEdit()
   {
      // Field commands stay on while there is at most one editor; setEditors() recomputes this
      // flag whenever the editor list changes.
      MMInteractive.getInstance().mProcessFieldCommands = true;
   }


   /**
    * Returns the shared singleton instance of MMSpeechEdit
    */
   public static MMSpeechEdit getInstance()
   {
      return ourInstance;
   }


   /**
    * If this flag is set true then the dictation result will be accumulated and send only when the recognizer.
    * returns a completed state. Partial results will be discarded.
    * @param flag True to discard partial results.
    */
   public void setSendOnlyCompleteDicatation(boolean flag )
   {
      MMInteractive.getInstance().sendOnlyCompleteDicatation = flag;
   }


   /**
    * Returns the value set by setSendOnlyCompleteDicatation().
    * @return True means that we are only accepting completed utterances.
    * @see MMSpeechEdit#setSendOnlyCompleteDicatation(boolean)
    */
   public boolean getSendOnlyCompleteDictation()
   {
      return MMInteractive.getInstance().sendOnlyCompleteDicatation;
   }

   /**
    * Set eager RESULT_FINALIZED return value.  If set to false,
    * RESULT_NEXT_FIELD will be deferred until the user starts talking again.
    * Setting to true returns both values at once.
    */
   public void setEagerResultFinalizationEnabled(boolean flag) {
       MMInteractive.getInstance().setEagerResultFinalizationEnabled(flag);
   }

   /**
    * @return The value set by setEagerResultFinalizationEnabled().
    */
   public boolean getEagerResultFinalizationEnabled() {
       return MMInteractive.getInstance().getEagerResultFinalizationEnabled();
   }

   /**
    * Sets the maximum amount of time in milliseconds that the audio stream is allowed to send audio signal below the
    * speech threshold before speech is declared to have ended and rocognition results are returned.
    *
    * @param timeout The value in milliseconds.
    *
    * @see MMSpeechEdit#getVadTimeout()
    */
   public void setVadTimeout(int timeout)
   {
      MMInteractive.getInstance().vadTimeout = timeout;
   }


   /**
    * Returns the currently set maximum speech wait timeout value set by setVadTimeout().
    * It is not garaunteed that this is the value set by the server.
    *
    * @return The maximum amount of time in milliseconds that the audio stream is allowed
    * to send background/out-of-speech audio before speech is declared to have ended.
    *
    * @see MMSpeechEdit#setVadTimeout(int timeout)
    */
   public int getVadTimeout()
   {
      return MMInteractive.getInstance().vadTimeout;
   }


   /**
    * Sets the maximum amount of time in milliseconds to wait for a response from the server after speech has
    * ended and the utterance sent to the server.
    *
    * @param timeout The value in milliseconds.
    *
    * @see MMSpeechEdit#getCompleteTimeout()
    */
   public void setCompleteTimeout(int timeout)
   {
      MMInteractive.getInstance().completeTimeout = timeout;
   }


   /**
    * Returns the currently set maximum amount of time to wait for a response from the server after speech has
    * ended and the utterance sent to the server. It is not garaunteed that this is the value set by the server.
    *
    * @return The maximum amount of time in milliseconds.
    *
    * @see MMSpeechEdit#setCompleteTimeout(int timeout)
    */
   public int getCompleteTimeout()
   {
      return MMInteractive.getInstance().completeTimeout;
   }


   /**
    * Sets the amount of time in milliseconds to wait for a response from the server when speech has
    * ended but is not complete. This value is used to wait for the end of a sentence when no further
    * speach is detected.
    *
    * @param timeout The value in milliseconds.
    *
    * @see MMSpeechEdit#getincompleteTimeout()
    */
   public void setIncompleteTimeout(int timeout)
   {
      MMInteractive.getInstance().incompleteTimeout = timeout;
   }


   /**
    * Returns the amount of time in milliseconds to wait for a response from the server when speech has
    * ended but is not complete. This value is used to wait for the end of a sentence when no further
    * speach is detected. It is not garaunteed that this is the value set by the server.
    *
    * @return The value in milliseconds.
    *
    * @see MMSpeechEdit#setIncompleteTimeout(int timeout)
    */
   public int getincompleteTimeout()
   {
      return MMInteractive.getInstance().incompleteTimeout;
   }


   /**
    * Returns true if currently recording audio.
    *
    * @return True if recording.
    */
   public boolean isRecording()
   {
      return MMInteractive.getInstance().isRecording();
   }


   /**
    * Gets the author object supplied with prepareForAuthor().
    *
    * @return The MMAuthor object set in prepareForAuthor().
    */
   public MMAuthor getAuthor()
   {
      return MMInteractive.getInstance().getAuthor();
   }


   /**
    * Gets the domain set by prepareForAuthor().
    *
    * @return The domain string or null if not set.
    */
   public String getDomain()
   {
      return MMInteractive.getInstance().getDomain();
   }


   /**
    * Returns the name of the current audio route.
    *
    * @return The text code for the current audio route.
    */
   public String getCurrentAudioRoute()
   {
      return MMInteractive.getInstance().getCurrentAudioRoute();
   }


   /**
    * Specifies which server to connect to when using the dictation editing commands.
    * MMInteractive commands can be invoked programatically without this call.
    *
    * @param serverConnection The server connection information.
    */
   public void configure(MMServerConnection serverConnection)
   {
      MMInteractive.getInstance().configure(serverConnection);
      // Without this assignment the MMInteractiveProtocol callbacks below, including
      // dictationResult, are never delivered to this class.
      MMInteractive.getInstance().delegate = this;
      // Load the map if applicable
      SpecialtyMapsByLanguageAndVersion v = SpecialtyMapTransferTask.getVersionedMapsFromCds(MMInteractive.getInstance().getServerConnection().getServerConnection(), MMSpecialtyMap.locale);
      // A null result means no versioned specialty maps were obtained, and the stored maps for the
      // locale are left as they are.
      if(null != v)
         v.writeVersionedMapsForLocale(MMInteractive.getInstance().mStorageManager, MMSpecialtyMap.locale);
   }


   /**
    * Specifies which editor to use for the edits and default text and
    * which server to connect to when using the dictation editing commands.
    * MMInteractive commands can be invoked programatically without this call.
    *
    * @param editor The editor object to send the edits and default text to.
    * @param serverConnection The server connection information.
    */
   public void configure( MMEditorAccess editor, MMServerConnection serverConnection)
   {
      MMInteractive.getInstance().configure( serverConnection );
      MMInteractive.getInstance().delegate = this;
      setEditor(editor);
   }


   /**
    * Identifies the text box speech commands should be applied to.  If there are multiple fields, all fields
    * will be read for the speech engine configuration.
    *
    * @param editor The editor control speech commands should be applied to.  If there are one or more editors
    * identified, setEditors() should not be used.  Enabling multiple editors can lead to unpredictable
    * results.
    */
   public void setEditor( MMEditorAccess editor )
   {
      // A null editor becomes a null list, which clears all editors; it never becomes a
      // one-element array holding null.
      if (editor == null)
      {
         setEditors(null);
      }
      else
      {
         MMEditorAccess editors[] = { editor };
         setEditors( editors );
      }
   }


   /**
    * Identifies all of the editors that speech commands should be applied to.  Typically called after
    * configure() and allows one or more editors to be associated with the speech engine.
    *
    * @param editors The list of text editors that dictated text and spoken commands should be applied to.
    */
   public void setEditors( MMEditorAccess editors[] )
   {
      // Cleared first so the next discoverEditor() sees a change against null and refreshes
      // commands and audio tags for the new list.
      mDiscoveredEditor = null;
      // An empty array is stored as null so later checks need only test for null.
      if ( editors == null || editors.length == 0 )
      {
         mEnabledEditors = null;
      }
      else
      {
         mEnabledEditors = editors;
      }
      // With two or more editors, field commands are turned off; presumably focus-based editor
      // switching then takes their place.
      MMInteractive.getInstance().mProcessFieldCommands = ( mEnabledEditors == null || mEnabledEditors.length <= 1 );
      // This calls getCurrentEditor(), which runs discoverEditor(). Because mDiscoveredEditor was
      // just cleared, any editor it finds counts as a change, and the update and tag steps also
      // run nested inside it.
      updateForCurrentEditingView();
      // This may register a second tag for the same editor after the nested call; duplicates
      // replace each other only when the tagging data hashes to the same name.
      addAudioTagForCurrentTextBox();
   }


   /**
    * Gets the currently enabled editor.  Set by setEditor or setEditors.
    *
    * @return The enabled editor or null if none are enabled.
    *
    * @see MMSpeechEdit#setEditor(MMEditorAccess)
    * @see MMSpeechEdit#setEditors(MMEditorAccess[])
    */
   MMEditorAccess getCurrentEditor()
   {
       // Every call re-runs discovery, so the focus state is read fresh and may trigger command
       // updates as a side effect.
       discoverEditor();
       return mDiscoveredEditor;
   }


   /**
    * Figure out what the current editing view is and request the format string.
    */
   void discoverEditor()
   {
      try
      {
         MMEditorAccess oldcurrentEditor = mDiscoveredEditor;
         mDiscoveredEditor = null;

          // With one editor it is always current, whatever its focus. With several, only a focused
          // one counts, and if none has focus the result is null.
          if (mEnabledEditors != null && mEnabledEditors.length > 0)
          {
            if ( mEnabledEditors.length == 1 )
            {
               mDiscoveredEditor = mEnabledEditors[0];
            }
            else
            {
               for ( int e = 0; e < mEnabledEditors.length; e++ )
               {
                  MMEditorAccess ea = mEnabledEditors[e];

                  // When more than one editor reports focus, the last one in array order wins.
                  if (ea.hasFocus())
                  {
                      mDiscoveredEditor = ea;
                  }
               }
            }
         }
         // This is a reference comparison. Re-selecting the same editor does nothing, so editing
         // commands and tags are refreshed only on a real change.
         if (mDiscoveredEditor != oldcurrentEditor)
         {
            // The editor has changed update the active commands for the user.
            updateForCurrentEditingView();
            addAudioTagForCurrentTextBox();
         }
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }


   /**
    * Updates the editing commands and the editing command delegate for the current editing view.
    */
   private void updateForCurrentEditingView()
   {
      try
      {
         MMEditorAccess currentEditor = getCurrentEditor();
         // Commands are enabled only when both the flag and an editor are present, but the
         // delegate below is assigned even when it is null, which detaches it.
         if ( mEditingCommandsEnabled && currentEditor != null )
         {
            MMInteractive.getInstance().enableEditingCommandsWithContextProvider(currentEditor);
         }
         MMInteractive.getInstance().editingCommandsDelegate = currentEditor;
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }


   /**
    * Creates a tagging object for the current text box to add it to the tag map.
    */
   private void addAudioTagForCurrentTextBox()
   {
      try
      {
         if (mDiscoveredEditor == null)
         {
            return;
         }

         // Names the adapter after the editor's identity hash, e.g. a hashCode of 255 gives
         // "MMEditAdapterff", so each editor object gets its own adapter name.
         String editAdapterName = "MMEditAdapter" + Integer.toHexString( mDiscoveredEditor.hashCode() );

         MMTaggingData pData = new MMTaggingData();
         pData.editor = mDiscoveredEditor;
         // Captures the text around the caret at the moment the editor became current;
         // dictationResult uses this snapshot when the result targets a non-focused editor.
         pData.leftContext = mDiscoveredEditor.leftContext();
         pData.rightContext = mDiscoveredEditor.rightContext();

         // Uses the decimal hashCode of the new data object, e.g. "MMTaggingData12345". A later
         // object with the same hash replaces the earlier entry.
         String taggingDataName = "MMTaggingData" + pData.hashCode();

         if ( mAudioTagMap.containsKey( taggingDataName ) )
         {
            mAudioTagMap.remove( taggingDataName );
         }

         mAudioTagMap.put(taggingDataName, pData);

         MMInteractive.getInstance().addAudioTag(editAdapterName, taggingDataName);
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }

   /**
    * Used to register a speech author before initiating a connection to the speech server in
    * order to initialize the client recognizer.  This is not required; a connection can be
    * made to the speech server without calling this function but may require downloading the
    * client recognizer which may be a cellular only network last resort.
    *
    * This would typically be called first.
    *
    * @param author A MMAuthor object that specifies the specific acoustic model
    *               to load if applicable and the user name for reporting.
    * @param locale The locale to load.
    * @param unsafeHint Hint passed on to the session preparation.
    * @throws MMException No recognizer is available for this acoustic model, network connection is not available, or authorization failed.
    */
   public void prepareForAuthor(MMAuthor author, String locale, boolean unsafeHint) throws MMException
   {
      MMInteractive.getInstance().prepareSessionForAuthor(author, locale, unsafeHint);
   }

   /**
    * Used to register a speech author before initiating a connection to the speech server in
    * order to initialize the client recognizer.  This is not required; a connection can be
    * made to the speech server without calling this function but may require downloading the
    * client recognizer which may be a cellular only network last resort.
    *
    * This would typically be called first.
    *
    * @param author A MMAuthor object that specifies the specific acoustic model
    *               to load if applicable and the user name for reporting.
    * @param locale The locale to load.
    * @param network The network defintion.
    * @throws MMException No recognizer is available for this acoustic model, network connection is not available, or authorization failed.
    */
   public void prepareForAuthor(MMAuthor author, String locale, MMRecognizerConnectionType network) throws MMException
   {
      MMInteractive.getInstance().prepareSessionForAuthor(author, locale, network);
   }


    /**
     * Used to register a speech author before initiating a connection to the speech server in
     * order to initialize the client recognizer.  This is not required; a connection can be
     * made to the speech server without calling this function but may require downloading the
     * client recognizer which may be a cellular only network last resort.
     *
     * This would typically be called first.
     *
     * @param author A MMAuthor object that specifies the specific acoustic model
     *               to load if applicable and the user name for reporting.
     * @param locale The locale to load.
     * @param languageCode The ISO 639-1 two-letter code for the language.
     * @param network The network defintion.
     * @throws MMException No recognizer is available for this acoustic model, network connection is not available, or authorization failed.
     */
    public void prepareForAuthor(MMAuthor author, String locale, String languageCode, MMRecognizerConnectionType network) throws MMException
    {
        MMInteractive.getInstance().prepareSessionForAuthor(author, locale, languageCode, network);
    }

   /**
    * Given a locale from MMSession.supportedLanguages, is the recognizer present on the device?
    *
    * @param locale The locale to check.
    * @param author The author specifying a persona.
    * @return True if the recognizer is on the device.
    */
   public boolean isRecognizerDownloaded(String locale, MMAuthor author)
   {
      return MMInteractive.getInstance().isRecognizerDownloaded(locale, author);
   }


   /**
    * Start a download of the recognizer and local database associated with a recognizer identifier.
    *
    * @param locale A valid locale returned by MMSession.supportedLanguages().
    * @param author The author specifying a persona.
    */
   public void downloadRecognizer(String locale, MMAuthor author)
   {
      MMInteractive.getInstance().downloadRecognizer(locale, author);
   }


   /**
    * Return the progress for downloading the recognizer associated with a recognizer identifier.
    *
    * @param locale A valid locale returned by MMSession.supportedLanguages().
    * @param author The author specifying a persona.
    *
    * @return The download progress.
    */
   public float getRecognizerDownloadProgress(String locale, MMAuthor author)
   {
      return MMInteractive.getInstance().getRecognizerDownloadProgress( locale, author);
   }


   /**
    * Given a locale from MMSession.supportedLanguages, is the recognizer being downloaded?
    *
    * @param locale The locale to check.
    * @param author The author specifying a persona.
    * @return True if downloading.
    */
   public boolean isDownloadingRecognizer(String locale, MMAuthor author)
   {
      return MMInteractive.getInstance().isDownloadingRecognizer (locale, author);
   }

   /**
    * Cancel all active recognizer downloads.
    *
    * @param author The author specifying a persona.
    */
   public void cancelAllRecognizerDownloads(MMAuthor author)
   {
      MMInteractive.getInstance().cancelAllRecognizerDownloads (author, true);
   }


   /**
    * Establish a connection with a speech server and begin processing.
    * Connects to the first appropriate server available.  No control or retry options.
    * The delegate method for MMSession.connect() will be the callback for session start.
    *
    * @throws MMException Indicates that the configure function did not complete successfully
    * or the connection credentials did not work.
    */
   public void connectToSpeechServer() throws MMException
   {
      MMInteractive.getInstance().connect();
   }


 /**
   * Establish a connection with a speech server and begin processing.
   * Connection options include falling back to a remote recognition server if
   * a client recognizer cannot be establish for the author or creates and maintains
   * a persistent connection to the recognizer for faster response times.
   *
   * Can be called after startSession() to connect immediately or alone if
   * an appropriate client recognizer has already been downloaded for
   * the acoustic model and recording is not desired until later.
   *
   * The delegate method for MMSession.connect() will be the callback for server connection.
   * Users can use isRecording() to determine when the microphone is being used and if an
   * audio stream is going out to the recognizer.  This will reflect the state of the audio
   * connection. Use stopRecording() to disconnect and startRecording() to reconnect.
   *
   * @param openStream If true an audio stream is established and persistent resources
   * are allocated. For remote connections an audio stream will not be sent unless
   * persistent resources are allocated. If false no resources are allocated and
   * startRecording() has to be called to initiate audio streaming.
   *
   * @throws MMException Indicates that the configure function did not complete successfully,
   * the connection credentials did not work or authentication failed.
   */
   public void connectToSpeechServer(Boolean openStream) throws MMException
   {
      MMInteractive.getInstance().connect(openStream);
   }


   /**
    * End the connection to the server and interactive and recording options are disabled.
    * Generally called on application close.
    */
   public void disconnectFromSpeechServer()
   {
      // Drops every audio tag so results from the old connection cannot be routed to editors by
      // stale tags.
      mAudioTagMap = new HashMap<>();
      MMInteractive.getInstance().terminateConnection();
      // Restores the defaults for complete-only dictation and enabled dictation after teardown, so
      // the next connection starts from a known state.
      MMInteractive.getInstance().sendOnlyCompleteDicatation = false;
      MMInteractive.getInstance().enableDictation( true );
   }


   /**
    * Alert the recognizer that a new document has been started and that a thing boundary has been
    * passed.  An associated document or location ID allows logical separation of slow results.
    *
    * @param documentId An identifier for the document.
    * @throws MMException Throws an exception if the documentId is null or empty.
    */
   public void newDocument(String documentId) throws MMException
   {
      MMInteractive.getInstance().newDocument(documentId);
   }


   /**
    * Allow the server to properly close the audio file and indicate that the
    * dictation is finished on the connected server.
    *
    * @throws MMException Throws an exception if multiple editors are defined or if there are no editors defined.
    */
   public void finalizeDocument() throws MMException
   {
      // Needs exactly one editor. With one editor, getCurrentEditor() always returns it, so the
      // getEditorText() call below cannot dereference null.
      if (mEnabledEditors == null || mEnabledEditors.length != 1)
      {
         throw new MMException("No single editor view defined");
      }
      MMInteractive.getInstance().finalizeDocument(getCurrentEditor().getEditorText());
   }


   /**
    * Allow the server to properly close the audio file and indicate that the
    * dictation is finished on the connected server.
    *
    * @param text The optional final value for the document.
    */
   public void finalizeDocumentWithText(String text)
   {
      MMInteractive.getInstance().finalizeDocument(text);
   }


   /**
    * @return A session ID based on interactive session properties.
    */
   public String getSessionId()
   {
      return MMInteractive.getInstance().getSessionId();
   }


   /**
    * Return an optional identifier when speech is being processed via a remote audio channel.
    *
    * @return The audio identifier or null.
    */
   public String getAudioChannelIdentifier()
   {
      return MMInteractive.getInstance().getAudioChannelIdentifier();
   }


   /**
    * Save the speech audio file for the last speech input to the specified file.  If the file name
    * does not provide full a path, the default from Environment.getExternalStorageDirectory is added
    * to the front of the file name.
    * If the isRecording() function returns false the file can be saved asynchronously. It will not be saved
    * until recording is stopped.
    *
    * @param fileName The name of the file to save the audio to.
    *
    * @throws MMException Generally only if fileName is null or empty.  Underlying stream exceptions are also possible.
    */
   public void saveAudioFile(String fileName) throws MMException
   {
      MMInteractive.getInstance().saveAudioFile(fileName);
   }


   /**
    * Allow the user to specify the audio file format and destination.
    * See saveAudioFile(String fileName) for more information of the default and exceptions.
    *
    * @param pathName The name of the path to save the audio to.
    * @param baseFileName The base file name for the resulting files, without an extension.
    * @param format The audio file format.
    *
    * @throws MMException An exception with information describing the cause of the error.
    */
   public void saveAudioFile(String pathName, String baseFileName, String format) throws MMException
   {
      MMInteractive.getInstance().saveAudioFile(pathName, baseFileName, format);
   }


   /**
    * If true the audio associated with final grammar result is saved.
    *
    * @return The flag value.
    */
   public boolean getSaveAudioFromGrammars()
   {
      return MMInteractive.getInstance().saveAudioFromGrammars;
   }


   /**
    * If true the audio associated with final grammar result is saved.  Audio saves can
    * be sporatic depending on when wakeups occur and users begine talking. The
    * wakeword filter must be started for this to apply.
    *
    * @param flag True if the audio is saved.
    */
   public void setSaveAudioFromGrammars(boolean flag)
   {
      MMInteractive.getInstance().saveAudioFromGrammars = flag;
   }


   /**
    * Returns an array of metadata objects for the current session containing information
    * about utterances saved as audio files with saveAudioFromGrammars enabled.  The array
    * is populated on each recording start.
    *
    * @return Array of metadata objects.
    */
   public List<MMAudioMetaData> getAudioMetaData()
   {
      return MMInteractive.getInstance().getAudioMetaData();
   }


   /**
    * Start using the microphone to process speech.
    *
    * @throws MMException The connectToSpeechServer function has not been executed prior to this function or if.
    * the permissions to stream audio are not available.
    */
   public void startRecording() throws MMException
   {
      MMInteractive.getInstance().startRecording();
   }


   /**
    * Start using the microphone to process speech.  Allows recording to resume when
    * parameter is false.
    *
    * @param silentStart Don't play the recording start sound.
    * @throws MMException The connectToSpeechServer function has not been executed
    *   prior to this function or if the permissions to stream audio are not available.
    */
   public void startRecording(boolean silentStart) throws MMException
   {
      MMInteractive.getInstance().startRecording(silentStart);
   }


   /**
    * Stop using the microphone to process speech.
    *
    * @throws MMException Throws an exception if the permissions to stream audio are not available.
    */
   public void stopRecording() throws MMException
   {
      MMInteractive.getInstance().stopRecording();
   }


   /**
    * Report the current audio level from the microphone or bluetooth device based on what
    * was negotiated with the recognizing server.
    *
    * @return A normalized value for the audio levels of recently recorded samples.
    * A value of 1.0 indicates full scale of the underlying audio sample type.
    */
   public float getAudioLevel()
   {
      return MMInteractive.getInstance().getAudioLevel();
   }


   /**
    * Add and activate an enabledGrammar for the session.
    * Helper commands will be added for this grammar if provided.
    * If possible, the grammar will execute locally.
    *
    * @param enabledGrammar The string containing the enabledGrammar
    * @param grammarName The associated enabledGrammar name
    * @param helpCommands Commands that pertain to this grammar that will be inserted into
    * the command list for that section and removed when the grammar is removed.
    *
    * @throws MMException Throws an exception if an error occurs while adding the grammar.
    */
   public void addGrammarWithName(String enabledGrammar, String grammarName, MMHelp helpCommands) throws MMException
   {
      MMInteractive.getInstance().addGrammarWithName(enabledGrammar, grammarName, helpCommands);
   }


   /**
    * Inject generated help for all of the enabled MMF fields.
    */
   public MMHelp helpForActiveFields()
   {
      return MMInteractive.getInstance().helpForActiveFields();
   }


   /**
    * Inject a list of all of the enabled MMF abbreviations.
    */
   public MMHelp helpForAbbreviations()
   {
      return MMInteractive.getInstance().helpForAbbreviations();
   }


   /**
    * Remove and deactivate an enabledGrammar from the speech engine.
    * Helper commands will be removed for this grammar if they were provided.
    *
    * @param name The associated enabledGrammar name
    *
    * @see MMSpeechEdit#addGrammarWithName(String, String, MMHelp)
    */
   public void removeGrammar(String name)
   {
      MMInteractive.getInstance().removeGrammar(name);
   }


   /**
    * Enables speech commands for editing and cursor placement.
    * (Copy, Paste, Undo, Delete, Cut, Next Field, Previous Field, Next Error, Select All, Capitalize That, Uncapitalize That, etc.)
    * If this function is not called, editing commands will NOT be active.
    *
    * @see MMSpeechEdit#disableEditingCommands()
    */
   public void enableEditingCommands()
   {
      mEditingCommandsEnabled = true;
      // The flag is set first, so an editor discovered later also gets commands through
      // updateForCurrentEditingView().
      MMEditorAccess currentEditor = getCurrentEditor();
      if ( currentEditor != null )
      {
         MMInteractive.getInstance().enableEditingCommandsWithContextProvider(currentEditor);
      }
   }


   /**
    * Disables all speech commands that are used for editing and cursor placement.
    *
    * @see MMSpeechEdit#enableEditingCommands()
    */
   public void disableEditingCommands()
   {
      mEditingCommandsEnabled = false;
      MMInteractive.getInstance().disableEditingCommands();
   }


   /**
    * Returns the list of fields available for speech dictation from the connected MModal server.
    * The array is populated after the connection has started.
    */
   String[] listAllFields() throws MMException
   {
      return MMInteractive.getInstance().listAllFields();
   }


   /**
    * Returns an array of all of the currently enabled fields.
    * This array will be populated after the connection has started via the field commands
    * and the delegate method invokeFieldCommand()
    */
   String[] listAllEnabledFields() throws MMException
   {
      return MMInteractive.getInstance().listAllEnabledFields();
   }


   /**
    * Enable the named field and insert the commands for it into the speech engine.
    * The associated speech commands will now be active.
    * @param name The name of the field to activate.
    *
    * @see MMSpeechEdit#disableField(String)
    */
   public void enableField(String name) throws MMException
   {
      MMInteractive.getInstance().enableField(name);
   }


   /**
    * Disable the named field and removes its commands from the speech engine.
    * @param name The name of the field to deactivate.
    *
    * @see MMSpeechEdit#enableField(String)
    */
   public void disableField(String name) throws MMException
   {
      MMInteractive.getInstance().disableField(name);
   }


   /**
    * All of the results from the dictation start/stop button are returned using dictationResult from the 'multiple' grammar.
    * @param value Flag to indicate if dictation results should be accepted.
    *
    * @see MMSpeechEdit#isRecording()
    */
   public void enableDictation(boolean value)
   {
      MMInteractive.getInstance().enableDictation(value);
   }


   /**
    * Tie the toolbar buttons to the appropriate speech functions.
    *
    * @param mmtoolbar An MMToolbar to connect to the sdk.
    */
   public void connectToolbar(MMToolbar mmtoolbar)
   {
      MMInteractive.getInstance().connectToolbar(mmtoolbar);
      // Marks the toolbar as driven through this class.
      mmtoolbar.mmSpeechEdit = true;
   }


   /**
    * Formats the text against the given surrounding context before replacing the selection, then
    * refreshes the editing commands for the new text. Any failure is logged and the insert is
    * dropped.
    */
   private void insertContextAware( MMEditorAccess editor, String leftContext, String replacementText, String rightContext  )
   {
      try
      {
         String formatted = MMInteractive.formatString( replacementText, leftContext, rightContext );

         editor.replaceSelectionWith( formatted );

         MMInteractive.getInstance().updateEditingCommands();
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }


   // MMInteractiveProtocol methods

   @Override
   public void connectingToRecognizer()
   {
   }

   @Override
   public void disconnectingFromRecognizer()
   {
   }

   @Override
   public void recordingStarted()
   {
      if (delegate != null)
      {
         delegate.recordingStarted();
      }
   }


   @Override
   public void recordingStopped()
   {
      if (delegate != null)
      {
         delegate.recordingStopped();
      }
   }


   @Override
   public void selectDictationField(String text)
   {
      if (delegate != null)
      {
         delegate.selectDictationField(text);
      }
   }


   @Override
   public void interactiveResult(MMResultObject result, String grammar, String parameters)
   {
      if (delegate != null)
      {
         delegate.grammarResult(result, grammar, parameters);
      }
   }


   @Override
   public void dictationResult( String text, String error, String audioTag )
   {
      try
      {
         MMEditorAccess currentEditor = getCurrentEditor();
         MMEditorAccess targetEditor = currentEditor;
         MMTaggingData pAudioTag = null;

         // An unknown or null tag falls back to the current editor; a known tag redirects the
         // result to the editor recorded in its tagging data.
         if ( audioTag != null && mAudioTagMap.containsKey( audioTag ) )
         {
            pAudioTag = mAudioTagMap.get( audioTag );
            targetEditor = pAudioTag.editor;
         }

         // An empty or null text is ignored silently, even when no editor exists; only non-empty
         // text with no target is logged.
         if ( text != null && !text.isEmpty() )
         {
             if ( targetEditor == null )
             {
                 MMMobile.logMessage("MMSpeechEdit::dictationResult: No editor view defined, can't add results !");
                 return;
             }

             // For the focused editor, the live caret context is read after the caret has been
             // adjusted. For another editor, the snapshot taken at tagging time is used, since its
             // live caret may not be meaningful.
             if ( targetEditor == currentEditor )
            {
               currentEditor.adjustCaretLocation();
               insertContextAware( currentEditor, currentEditor.leftContext(), text, currentEditor.rightContext() );
               targetEditor.scrollSelectionToVisible();
            }
            else
            {
               // Insert using the context captured when the tag was created
               insertContextAware( targetEditor, pAudioTag.leftContext, text, pAudioTag.rightContext );
               // Focus is handed back to the editor the user is on, since writing into the tagged
               // editor may move focus.
               currentEditor.requestFocus();
            }
         }
      }
      catch( Exception ex )
      {
         // Errors here are logged with getMessage(), unlike the other handlers, which log with
         // toString().
         MMMobile.logMessage("WARNING: " + ex.getMessage() );
      }
   }


   @Override
   public void recognizerActive()
   {
      if (delegate != null)
      {
         delegate.recognizerActive();
      }
   }


   @Override
   public void recognizerDone()
   {
      if (delegate != null)
      {
         delegate.recognizerDone();
      }
   }


   @Override
   public void lostRecognizerConnection()
   {
      if (delegate != null)
      {
         delegate.lostRecognizerConnection();
      }
   }


   @Override
   public void recognizerReady()
   {
      if (delegate != null)
      {
         delegate.recognizerReady();
      }
   }


   @Override
   public void remoteSessionCanceled()
   {
      if (delegate != null)
      {
         delegate.remoteSessionCanceled();
      }
   }


   @Override
   public void remoteFailingOver()
   {
      if (delegate != null)
      {
         delegate.remoteFailingOver();
      }
   }


   @Override
   public void failedToLoadRecognizer()
   {
      if (delegate != null)
      {
         delegate.failedToLoadRecognizer();
      }
   }


   @Override
   public void downloadingRecognizer()
   {
      if (delegate != null)
      {
         delegate.downloadingRecognizer();
      }
   }


   @Override
   public void recognizerDownloaded()
   {
      if (delegate != null)
      {
         delegate.recognizerDownloaded();
      }
   }


   @Override
   public void canceledDownloadFor(String name )
   {
      if (delegate != null)
      {
         delegate.canceledDownloadFor( name );
      }
   }


   @Override
   public void backgroundDisconnecting()
   {
      if (delegate != null)
      {
         delegate.backgroundDisconnecting();
      }
   }


   @Override
   public void backgroundReconnecting()
   {
      if (delegate != null)
      {
         delegate.backgroundReconnecting();
      }
   }


   @Override
   public void backgroundReconnected()
   {
      if (delegate != null)
      {
         delegate.backgroundReconnected();
      }
   }


   @Override
   public void stopRecordingRequest()
   {
   }

   @Override
   public void wakeWordLoaded()
   {
      if (delegate != null)
      {
         delegate.wakeWordLoaded();
      }
   }

   @Override
   public void wakeWordResult( String keyword)
   {
      if (delegate != null)
      {
         delegate.wakeWordResult( keyword );
      }
   }


   @Override
   public void wakeWordResult( MMWakeWordResult results)
   {
      if (delegate != null)
      {
         delegate.wakeWordResult( results );
      }
   }

   @Override
   public void wakeWordPending()
   {
      if (delegate != null)
      {
         delegate.wakeWordPending();
      }
   }

   @Override
   public void wakeWordCanceled()
   {
      if (delegate != null)
      {
         delegate.wakeWordCanceled();
      }
   }

   @Override
   public void wakeWordConfirmed()
   {
      if (delegate != null)
      {
         delegate.wakeWordConfirmed();
      }
   }

   @Override
   public void localRecognizerAvailable()
   {
      if (delegate != null)
      {
         delegate.localRecognizerAvailable();
      }
   }

   @Override
   public void fallingBackToLocalRecognizer()
   {
      if (delegate != null)
      {
         delegate.fallingBackToLocalRecognizer();
      }
   }


   @Override
   public void fallingBackToLocalRecognizerUnavailable()
   {
      if (delegate != null)
      {
         delegate.fallingBackToLocalRecognizerUnavailable();
      }
   }


   @Override
   public void fallingBackToRemoteRecognizer()
   {
      if (delegate != null)
      {
         delegate.fallingBackToRemoteRecognizer();
      }
   }


   @Override
   public void networkDown()
   {
      if (delegate != null)
      {
         delegate.networkDown();
      }
   }


   @Override
   public void networkRestored()
   {
      if (delegate != null)
      {
         delegate.networkRestored();
      }
   }


   @Override
   public void newSessionId(String newId)
   {
      if (delegate != null)
      {
         delegate.newSessionId(newId);
      }
   }


   @Override
   public void audioRouteChangedTo(String route) {

      if (delegate != null) {
         delegate.audioRouteChangedTo(route);
      }
   }


   @Override
   public void executedEditingCommand( MMEditingCommand editingCommand, String selectedText )
   {
      if (delegate != null)
      {
         delegate.executedEditingCommand( editingCommand, selectedText );
      }
   }


   /**
    * @param e The editor of interest.
    * @return index of the speech enabled editor in the list of enabled editors or -1.
    */
   int indexOfEditor( MMEditorAccess e )
   {
      try
      {
         // When mEnabledEditors is null, the length access throws; the exception is caught and
         // logged, and the method returns -1.
         for (int i = 0; i < mEnabledEditors.length; i++)
         {
            if (mEnabledEditors[i] == e)
            {
               return i;
            }
         }
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
      return -1;
   }


   /**
    * Speech functions must be updated if the focus changes between editors.
    */
   public void editorFocusChanged()
   {
      discoverEditor();
   }


   /**
    * This is a helper function and editing commands must be enabled for its use.
    * Sets focus to the next editor defined for speech enabled editing.
    *
    * @see MMSpeechEdit#enableEditingCommands()
    */
   void nextField()
   {
      try
      {
         MMEditorAccess currentEditor = getCurrentEditor();
         int currentIndex = indexOfEditor( currentEditor );

         // The index check covers a current editor that is not in the list. Because
         // indexOfEditor() logs before the length check here, a null list reaches this line only
         // after a log entry.
         if ( currentEditor == null || mEnabledEditors.length == 0 || currentIndex == -1 )
         {
            return;
         }

         // There is no wrap-around: on the last editor, "next" does nothing.
         if ( currentIndex == mEnabledEditors.length - 1 ) // cant go any farther
         {
            return;
         }

         mEnabledEditors[ currentIndex + 1 ].requestFocus();

         MMInteractive.getInstance().updateEditingCommands();
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }


   /**
    * This is a helper function and editing commands must be enabled for its use.
    * Sets focus to the previous editor defined for speech enabled editing.
    *
    * @see MMSpeechEdit#enableEditingCommands()
    */
   void previousField()
   {
      try
      {
         MMEditorAccess currentEditor = getCurrentEditor();
         int currentIndex = indexOfEditor( currentEditor );

         if ( currentEditor == null || mEnabledEditors.length == 0 || currentIndex == -1 )
         {
            return;
         }

         // There is no wrap-around: on the first editor, "previous" does nothing.
         if ( currentIndex == 0 ) // cant go any farther
         {
            return;
         }

         mEnabledEditors[ currentIndex - 1 ].requestFocus();

         MMInteractive.getInstance().updateEditingCommands();
      }
      catch( Exception ex )
      {
         MMMobile.logMessage( ex.toString() );
      }
   }

}
