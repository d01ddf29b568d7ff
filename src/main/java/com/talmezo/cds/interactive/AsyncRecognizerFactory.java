/*
 * Static entry point, backed by native code, for building recognizers and the objects they depend
 * on: storage managers, user managers, user settings, mode providers, audio producers and
 * consumers, words and replacement rules. The constructor is private, so the class is used only
 * through its static members. Many operations come in pairs where a Java overload supplies
 * CodeVersion.getCodeVersion() as the missing version argument and delegates to a native overload
 * that takes it explicitly, so callers pass a version only when they need a different one.
 * Specialty lookups take a storage manager and a server connection, and the deprecated forms
 * substitute empty strings for the language or locale they lack.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.pinvoke.Pinvoke;
import com.talmezo.cds.audioRelay.AudioConsumer;
import com.talmezo.cds.audioRelay.AudioProducer;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.IServerConnection;

/**
 * Entry point for creating AsyncRecognizer objects.
 * This is a static class with a private constructor.
 */
@Pinvoke(isStatic=true)
public final class AsyncRecognizerFactory extends RefObject {
	/**
	 * Private, so no instance can be created from outside this class.
	 */
	private AsyncRecognizerFactory(long handle) {
		super(handle);
	}

	public native static IAsyncRecognizer constructTestRecognizer();

	/** Return the name of the default recognizer resource.
	 */
	public native static String getDefaultRecognizerResourceName();
	
	/**
	 * Construct an AsyncRecognizer object using the current code version.
	 * @param answerable
	 * @param resourceName Resource file name for the configuration of the recognizer
	 */
	public static IAsyncRecognizer construct(int answerable, String resourceName) {
		// Delegates to the native three-argument overload with the current code version.
		return construct(answerable, resourceName, CodeVersion.getCodeVersion());
	}
	
	public native static IAsyncRecognizer construct(int answerable, String resourceName, CodeVersion version);
	
	public static IAsyncRecognizer constructLocalRecognizer(int answerable, IServerConnection serverConnection, LocalRecognizerConfiguration configuration, IUserManager userManager) {
		// Fills in the current code version and a null channel; a specific channel can only be
		// given through the six-argument native form.
		return constructLocalRecognizer(answerable, serverConnection, configuration, userManager, CodeVersion.getCodeVersion(), null);
	}
	
	public native static IAsyncRecognizer constructLocalRecognizer(int answerable, IServerConnection serverConnection, LocalRecognizerConfiguration configuration, IUserManager userManager, CodeVersion version, String channel);

	public native static IAsyncRecognizer constructRemoteRecognizer(int answerable, IServerConnection serverConnection, RemoteRecognizerConfiguration configuration);

	/**
	 * Same as the overload above but without a server connection argument.
	 */
	public native static IAsyncRecognizer constructRemoteRecognizer(int answerable, RemoteRecognizerConfiguration configuration);
	
	public native static String getRecognizerDefaultChannel();
	
	public native static String getRecognizerDefaultLanguage();

	public native static void setRecognizerDefaultLanguage(String language);

	public native static void setRecognizerDefaultChannel(String channel);

	public native static String getRecognizerChannel(IStorageManager storageManager, IServerConnection connection, String speaker);
	
	public native static IStorageManager constructStorageManager();
	
	public native static IStorageManager constructStorageManager(String localPath, String password);

	public native static IUserManager constructUserManager(IStorageManager storageManager, IServerConnection connection);
	
	public native static IUserSettings constructUserSettings(String speaker);
	
	
	/* 
	 * Constructs language model info service for all channels
	 */
	public native static IRecognizerModeProvider constructRecognizerModeProvider(IStorageManager storageManager, IServerConnection connection, IUserManager userManager);
	
	/**
	 * Constructs an AmeSpeechControl java object that is connected to AME through its connect methods.
	 */
	public native static IAmeSpeechControl constructAmeSpeechControl();
	
	/**
	 * Construct an AudioProducer that uses the default audio device for both play and recording.
	 * @return AudioProducer that uses the default audio device
	 */
	public native static AudioProducer constructAudioProducer();
	
	/**
	 * Construct an AudioConsumer to playback audio on the default playback device.
	 * @return AudioConsumer that uses the default playback audio device
	 */
	public native static AudioConsumer constructAudioConsumer();
	
	public native static String getSpeakerLanguage(String speaker, IStorageManager storageManager, IServerConnection connection);
	
	public native static String getAuthorLanguage(String speaker, IServerConnection connection);
	
	public native static UserWord constructWord(String written, String spoken, String priority, String type, float weight);

	public static String getSpecialtyDisplayName(IStorageManager storageManager, IServerConnection connection, String specName, String langLocale) {
		// Supplies the current code version to the native lookup.
		return getSpecialtyDisplayName(storageManager, connection, specName, langLocale, CodeVersion.getCodeVersion());
	}
	
	public native static String getSpecialtyDisplayName(IStorageManager storageManager, IServerConnection connection, String specName, String langLocale, CodeVersion version);

	@Deprecated
	public static String[] getSpecialtyNames(IStorageManager storageManager, IServerConnection connection) {
		// Passes empty strings for both the language display name and the locale, plus the current
		// code version, to getSpecialtyNamesWithLocale.
		return getSpecialtyNamesWithLocale(storageManager, connection, "", "", CodeVersion.getCodeVersion());
	}

	@Deprecated
	public static String[] getSpecialtyNames(IStorageManager storageManager, IServerConnection connection, String languageDisplayName) {
		// Keeps the caller's language display name, but the locale is still an empty string.
		return getSpecialtyNamesWithLocale(storageManager, connection, languageDisplayName, "", CodeVersion.getCodeVersion());
	}

	/**
	 * Non-deprecated form taking both a language display name and a locale; only the code version
	 * is defaulted.
	 */
	public static String[] getSpecialtyNamesWithLocale(IStorageManager storageManager, IServerConnection connection, String languageDisplayName, String langLocale) {
		return getSpecialtyNamesWithLocale(storageManager, connection, languageDisplayName, langLocale, CodeVersion.getCodeVersion());
	}

	public native static String[] getSpecialtyNamesWithLocale(IStorageManager storageManager, IServerConnection connection, String languageDisplayName, String langLocale, CodeVersion codeVersion);

	/**
	 * Takes a locale but no language display name, and defaults the code version before calling
	 * the native overload.
	 */
	public static String[] getSpecialtyNamesWithLocale2(IStorageManager storageManager, IServerConnection connection, String langLocale) {
		return getSpecialtyNamesWithLocale2(storageManager, connection, langLocale, CodeVersion.getCodeVersion());
	}

	public native static String[] getSpecialtyNamesWithLocale2(IStorageManager storageManager, IServerConnection connection, String langLocale, CodeVersion codeVersion);

	@Deprecated
	public static String getSpecialtyDomain(IStorageManager storageManager, IServerConnection connection, String specName) {
		// The locale is passed as an empty string together with the current code version.
		return getSpecialtyDomainWithLocale(storageManager, connection, specName, "", CodeVersion.getCodeVersion());
	}

	public static String getSpecialtyDomainWithLocale(IStorageManager storageManager, IServerConnection connection, String specName, String localeName) {
		// Keeps the caller's locale and fills in only the current code version.
		return getSpecialtyDomainWithLocale(storageManager, connection, specName, localeName, CodeVersion.getCodeVersion());
	}

	public native static String getSpecialtyDomainWithLocale(IStorageManager storageManager, IServerConnection connection, String specName, String localeName, CodeVersion version);

	public native static ReplacementRule constructReplacementRule(String word, String replw);
}
