package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Document;
import com.talmezo.base.IObjectDescriptor;

/**
 * A recognizer mode: the settings of a Recognizer and the engine resources it is built from.
 * Settings: playbackDevice, recordingDevice (device numbers, -1 or absent for the default),
 * javaModules (classes whose static init() runs), profileDbName (the speaker profile database;
 * none without it), defaultSpeaker (default "__root").
 */
public class RecognizerModeDesc extends javax.speech.recognition.RecognizerModeDesc {
  /**
   * Wraps the settings given at construction; resourceId_ and resourceManager_ stay null for the
   * engine's defaults.
   */
  private IObjectDescriptor desc_;
  private String resourceId_;
  private Document resourceManager_;

  /**
   * @param settings the recognizer's settings, null for none
   * @param resourceId the resources in the resource configuration, null for the engine's default
   * @param resourceManager the resource configuration, null for the engine's default
   */
  public RecognizerModeDesc(Properties settings, String resourceId,
      Document resourceManager) {
    desc_ = new ObjectDescriptor(settings);
    resourceId_ = resourceId;
    resourceManager_ = resourceManager;
  }

  /**
   * A mode over the engine's default resources.
   */
  public RecognizerModeDesc(Properties settings) {
    // Both nulls select the engine's default resources and resource configuration.
    this(settings, null, null);
  }

  /**
   * The same descriptor object on every call.
   */
  public IObjectDescriptor getDesc() {
    return desc_;
  }

  public String getResourceId() {
    return resourceId_;
  }

  public Document getResourceManager() {
    return resourceManager_;
  }
}
