/*
 * Wraps a native set of utterances, each tied to an audio file path, channel, time span, two
 * transcription strings and speaker keys. The set is built from downCaseTransWords, adcPath,
 * feaType and frameSize. Utterances are added one at a time or merged from another set, read from
 * or written as STM and TRS text, and sliced by speaker or by audio file.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.CharSetProvider;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IReader;
import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.base.InputStreamReader;
import com.jalmevan.xcalibur.itf.RefObject;

public class TrsUtteranceSet extends RefObject {
   static private native long TrsUtteranceSet_(String downCaseTransWords, String adcPath, int feaType, int frameSize, boolean decoding);
   /**
    * The four-argument form passes decoding as true.
    */
   public TrsUtteranceSet(String downCaseTransWords, String adcPath, int feaType, int frameSize) {
      super(TrsUtteranceSet_(downCaseTransWords, adcPath, feaType, frameSize, true));
   }
   public TrsUtteranceSet(String downCaseTransWords, String adcPath, int feaType, int frameSize, boolean decoding) {
      super(TrsUtteranceSet_(downCaseTransWords, adcPath, feaType, frameSize, decoding));
   }

   protected TrsUtteranceSet(long handle) { super(handle); }
   public native void add(TrsUtteranceSet utterances);
   public native int addUtterance(String wavPath, int channel,  float begTime, float endTime, String origTrans, String trans,  String... speakerKeys);
   public native void audioFileExtensionIsMeaningful(boolean audioFileExtensionIsMeaningful);
   public native String getAdcPath();
   public native String[] getAudioFiles(String speaker);
   public native String[] getSpeakers();
   public native TrsUtteranceSet getTrsByAudioFile(String audioFile, String speaker);
   public native TrsUtteranceSet getTrsBySpeaker(String speaker);
   public native TrsUtterance getUtterance(int i);
   public native void readStmInputFile(IReader in);
   /**
    * Opens the file with the character set looked up for the encoding name, lets the native reader
    * parse it, then closes the reader; readTrsInputFile below does the same for TRS input.
    */
   public void readStmInputFile(String filePath, String encoding) {
      InputStreamReader r = new InputStreamReader(new FileInputStream(filePath), CharSetProvider.charSetForName(encoding));
      readStmInputFile(r);
      r.close();
   }
   public native void readTrsInputFile(IReader in);
   public void readTrsInputFile(String filePath, String encoding) {
      InputStreamReader r = new InputStreamReader(new FileInputStream(filePath), CharSetProvider.charSetForName(encoding));
      readTrsInputFile(r);
      r.close();
   }
   public native void setAdcPath(String adcPath);
   public native int size();
   public native void writeStmOutputFile(IWriter out);
   public native void writeTrsOutputFile(IWriter out);
}
