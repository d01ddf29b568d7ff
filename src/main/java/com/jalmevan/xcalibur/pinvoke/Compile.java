/*
 * Generates two files for one Java interface class: a C++ P/Invoke glue file named <Name>CLR.cpp
 * and a matching C# file. CompileClass writes the class body through this object's print and
 * indent methods. C++ text is held in memory line by line in cppLines_, so includes requested
 * through addCPPInclude while the body is generated can be inserted afterwards, sorted and
 * deduplicated, right after the fixed header includes. C# text goes straight to its writer. The
 * calls must run in order: construct, then compileToFile, which opens both writers, runs
 * writeCode, flushes any unfinished C++ line, inserts the includes and closes both files.
 */
package com.jalmevan.xcalibur.pinvoke;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Compile {
  /**
   * Set by every constructor from the loader of the class being compiled; getRefObjectClass
   * returns null until a Compile has been constructed.
   */
  private static Class<?> refObjectClass_;
  /**
   * Maps an interface's simple name to its CLR wrapper class; getWrapperClass returns null for any
   * name not put here.
   */
  private static Map<String,String> wrappedClasses_ = new HashMap<String,String>();
  private static Map<String,String> includePaths_;

  // Interfaces whose C# side is a hand-written CLR wrapper class
  static {
    wrappedClasses_.put("IAsyncRecognizer", "AsyncRecognizerCLR");
    wrappedClasses_.put("IAudioConsumer", "AudioConsumerCLR");
    wrappedClasses_.put("IAudioEventSource", "AudioEventSourceCLR");
  }
  // Classes not listed here fall back to "<Name>.h"; a null entry means no include.
  static {
    // Keyed by simple class name, and several names share one header: for example, four
    // upload-action names all map to capture/IUploadAction.h, and the sorted set in includes_ then
    // emits that include only once.
    includePaths_ = new HashMap<String,String>();
    // AnyModalAudioRelay
    includePaths_.put("AudioConsumer", "audioRelay/AudioConsumer.h");
    includePaths_.put("AudioProducer", "audioRelay/AudioProducer.h");
    // AnyModalCapture
    includePaths_.put("CaptureLog", "capture/CaptureLog.h");
    includePaths_.put("EditableStreamRecorder", "capture/EditableStreamRecorder.h");
    includePaths_.put("IAction", "capture/IAction.h");
    includePaths_.put("IAudioEventSource", "interactive/IAudioEventSource.h");
    includePaths_.put("ICaptureJob", "capture/ICaptureJob.h");
    includePaths_.put("ICaptureProcessor", "capture/ICaptureProcessor.h");
    includePaths_.put("ICaptureRecorder", "capture/ICaptureRecorder.h");
    includePaths_.put("ICaptureSampleConfig", "capture/ICaptureSampleConfig.h");
    includePaths_.put("IDeviceHandler", "capture/IDeviceHandler.h");
    includePaths_.put("IEditStreamBatchUploadAction", "capture/IUploadAction.h");
    includePaths_.put("IEditStreamBatchUploadActionConfig", "capture/IUploadAction.h");
    includePaths_.put("IEditStreamLiveUploadAction", "capture/IUploadAction.h");
    includePaths_.put("IEditStreamLiveUploadActionConfig", "capture/IUploadAction.h");
    includePaths_.put("IJobStorageManager", "capture/IJobStorageManager.h");
    includePaths_.put("IPatientInfo", "capture/IPatientInformation.h");
    includePaths_.put("IRemoteStorageAction", "capture/IUploadAction.h");
    includePaths_.put("IRemoteStorageActionConfig", "capture/IUploadAction.h");
    // AnyModalExportLibProj
    includePaths_.put("BlockCipherDecryptionEngine", "cdslib/BlockCipherEngine.h");
    includePaths_.put("BlockCipherEncryptionEngine", "cdslib/BlockCipherEngine.h");
    includePaths_.put("IRecognizer", "recognition/IRecognizer.h");
    includePaths_.put("IConfidenceGraphIterator", "recognition/IConfidenceGraphIterator.h");
    includePaths_.put("IUserProfile", "recognition/IUserProfile.h");
    includePaths_.put("IWord", "recognition/IWord.h");
    includePaths_.put("PartialResultTokenSequence", "recognition/ResultFilter.h");
    // AnyModalGrammarLibProj
    includePaths_.put("IGrammarSet", "grammar/IGrammarSet.h");
    includePaths_.put("IRuleGrammar", "grammar/IRuleGrammar.h");
    includePaths_.put("IRuleParse", "grammar/IRuleObjects.h");
    // AnyModalHMMLibProj
    includePaths_.put("LabelIterator", "hmm/LabelIterator.h");
    // AnyModalInterActiveLibProj
    includePaths_.put("AbbreviationSpec", "interactive/AbbreviationSpec.h");
    includePaths_.put("AbstractField", "interactive/AbstractField.h");
    includePaths_.put("AsyncRecognizerFactory", "interactive/AsyncRecognizerFactory.h");
    includePaths_.put("AsyncRecognizerTools", "interactive/AsyncRecognizerTools.h");
    includePaths_.put("AsyncResult", "interactive/AsyncResult.h");
    includePaths_.put("AsyncResultSet", "interactive/AsyncResultSet.h");
    includePaths_.put("ClientDetails", "interactive/ClientDetails.h");
    includePaths_.put("ClientLmData", "interactive/ClientLmData.h");
    includePaths_.put("DataTransfer", "interactive/DataTransfer.h");
    includePaths_.put("DecodeNextCallLog", "interactive/SessionLog.h");
    includePaths_.put("DecodeNextConfiguration", "interactive/DecodeNextConfiguration.h");
    includePaths_.put("DictConfiguration", "interactive/DictConfiguration.h");
    includePaths_.put("DictationEngineInfo", "interactive/DictationEngineInfo.h");
    includePaths_.put("FieldConfiguration", "interactive/FieldConfiguration.h");
    includePaths_.put("FieldDiff", "interactive/FieldDiff.h");
    includePaths_.put("FileDescriptor", "interactive/FileDescriptor.h");
    includePaths_.put("IAmeSpeechControl", "interactive/IAmeSpeechControl.h");
    includePaths_.put("IAsyncRecognizer", "interactive/IAsyncRecognizer.h");
    includePaths_.put("IAudioEventSource", "interactive/IAudioEventSource.h");
    includePaths_.put("IRecognizerListener", "interactive/IRecognizerListener.h");
    includePaths_.put("IResultAnnotationLogger", "interactive/IResultAnnotationLogger.h");
    includePaths_.put("ISimulatedRecorder", "interactive/ISimulatedRecorder.h");
    includePaths_.put("IStorageManager", "interactive/IStorageManager.h");
    includePaths_.put("IUserManager", "interactive/IUserManager.h");
    includePaths_.put("IUserSettings", "interactive/IUserSettings.h");
    includePaths_.put("LocalRecognizer", "interactive/LocalRecognizer.h");
    includePaths_.put("LocalRecognizerConfiguration", "interactive/AsyncRecognizerFactory.h");
    includePaths_.put("RecognizerProviderProperties", "interactive/IRecognizerProvider.h");
    includePaths_.put("RecognizerProviderResult", "interactive/IRecognizerProvider.h");
    includePaths_.put("RegistryQuery", "interactive/RegistryQuery.h");
    includePaths_.put("RemoteRecognizerConfiguration", "interactive/AsyncRecognizerFactory.h");
    includePaths_.put("ReplacementRule", "interactive/ReplacementRule.h");
    includePaths_.put("ResultAckData", "interactive/DecodeNextConfiguration.h");
    includePaths_.put("ResultAnnotationLog", "interactive/ResultAnnotationLog.h");
    includePaths_.put("SymbolicErrorCorrection", "interactive/SymbolicErrorCorrection.h");
    includePaths_.put("WrittenFormNormalization", "interactive/WrittenFormNormalization.h");
    // AnyModalLanguageModelProj
    includePaths_.put("EndpointManager", "tools/EndpointManager.h");
    includePaths_.put("SfgTokenSequence", "tools/SpokenFormGenerator.h");
    includePaths_.put("SfgTokenizer", "tools/SpokenFormGenerator.h");
    includePaths_.put("SpokenFormGenerator", "tools/SpokenFormGenerator.h");
    includePaths_.put("LanguageModel", "lm/LanguageModel.h");
    // AnyModalLibProj
    includePaths_.put("DictDiff", "interactive/DictConfiguration.h");
    includePaths_.put("IRecognizerDescriptor", "interactive/IRecognizerModeProvider.h");
    includePaths_.put("IRecognizerProvider", "interactive/IRecognizerProvider.h");
    includePaths_.put("IRecognizerModeProvider", "interactive/IRecognizerModeProvider.h");
    includePaths_.put("RecognizerDesc", "interactive/RecognizerModeProvider.h");
    includePaths_.put("ConfigurationChange", "interactive/IRecognizerProvider.h");
    includePaths_.put("TaskExecutionContext", "interactive/DataTransfer.h");
    includePaths_.put("TransferTask", "interactive/DataTransfer.h");
    includePaths_.put("SessionLog", "interactive/SessionLog.h");
    includePaths_.put("SegmentResult", "interactive/SegmentResult.h");
    includePaths_.put("EditOperationSequence", "interactive/SymbolicErrorCorrection.h");
    includePaths_.put("ExplicitRulesSequence", "interactive/SymbolicErrorCorrection.h");
    includePaths_.put("SpecialtyMap", "interactive/SpecialtyMap.h");
    includePaths_.put("StorageManager", "interactive/StorageManager.h");
    // AnyModalProj
    includePaths_.put("CodeVersion", "cdslib/CodeVersion.h");
    includePaths_.put("DataTransfer", "interactive/DataTransfer.h");
    includePaths_.put("TlsCertificateInfo", "base/OpensslTools.h");
    includePaths_.put("UserWord", "interactive/UserWord.h");
    // AudioLibProj
    includePaths_.put("EditableAudioStream", "audio/EditableAudioStream.h");
    includePaths_.put("EncodedAudioStreamLogger2", "audio/EncodedAudioStreamLogger2.h");
    includePaths_.put("ISampleStream", "audio/ISampleStream.h");
    includePaths_.put("IVoiceActivityDetector", "audio/IVoiceActivityDetector.h");
    includePaths_.put("SampleStreamLogger2", "audio/SampleStreamLogger2.h");
    // Others
    includePaths_.put("AuthorProfile", "cdslib/AuthorProfile.h");
    includePaths_.put("CdsDocument", "cdslib/CdsDocument.h");
    includePaths_.put("CodedValue", "cdslib/SimpleCode.h");
    includePaths_.put("AddedAudioStream", "interactive/AddedAudioStreams.h");  // Suspicious plural!
    includePaths_.put("DictationEngineInfo", "interactive/DictationEngineInfo.h");
    includePaths_.put("EntityName", "cdslib/EntityName.h");
    includePaths_.put("FormFieldDef", "interactive/AsyncRecognizerTools.h");
    includePaths_.put("IInputStream", "base/IInputStream.h");
    includePaths_.put("IOutputStream", "base/IOutputStream.h");
    includePaths_.put("IServerConnection", "cdslib/IServerConnection.h");
    includePaths_.put("JobControl", "services/JobControl.h");
    includePaths_.put("JobStatus", "cdslib/Job.h");
    includePaths_.put("LanguageModel", "lm/LanguageModel.h");
    includePaths_.put("MemCountsStream", "lm/WordCount.h");
    includePaths_.put("ObjectInputStream", "base/ObjectInputStream.h");
    includePaths_.put("ObjectOutputStream", "base/ObjectOutputStream.h");
    includePaths_.put("PostalAddress", "cdslib/PostalAddress.h");
    includePaths_.put("Properties", "util/Properties.h");
    includePaths_.put("ResultFilterWfn", "english/ResultFilterWfn.h");
    includePaths_.put("ServerConnection", "services/ServerConnection.h");
    includePaths_.put("ServerConnectionFactory", "cdslib/ServerConnectionFactory.h");
    includePaths_.put("Time", "cdslib/Time.h");
    includePaths_.put("UserAccount", "cdslib/UserAccount.h");
    includePaths_.put("Vocab", "word/Vocab.h");
    // Special
    includePaths_.put("ObjectId", "cdslib/ObjectId.h");
    // Mapping to null rather than leaving the key out makes getIncludePath return null instead of
    // the "<Name>.h" fallback, so addCPPInclude adds nothing for RefObject.
    includePaths_.put("RefObject", null);
  }

  /**
   * Both writers are opened in compileToFile and set to null after closing, so the C# print
   * methods only work while writeCode runs inside that call.
   */
  private PrintWriter csOut_;
  private PrintWriter out_;
  /**
   * Indent levels count two spaces each; the needIndent flags are true at the start of a line and
   * are cleared once its indentation is written.
   */
  private int indent_ = 0;
  private int csIndent_ = 0;
  private boolean needIndent_ = true;
  private boolean csNeedIndent_ = true;
  /**
   * Holds the C++ line being built; printlnCPP moves it into cppLines_, which compileToFile writes
   * out only at the very end.
   */
  private StringBuilder cppLine_ = new StringBuilder();
  private List<String> cppLines_ = new LinkedList<String>();
  /**
   * Sorted and duplicate-free; compileToFile inserts these lines into cppLines_ at
   * cppIncludeIndex_.
   */
  private Set<String> includes_ = new TreeSet<String>();
  private int cppIncludeIndex_ = 0;

  /** Class properties */
  private String name_;
  private Class<?> class_;
  private String className_;      // CamelCase, no package

  /**
   * Records the full and simple names of the class, then loads RefObject through the class's own
   * loader into the shared static field, which throws ClassNotFoundException if that loader cannot
   * find it. A fully qualified name containing an underscore anywhere, including the package, is
   * reported on stderr and rejected with an Error. The simple name is the text after the last dot:
   * com.jalmevan.xcalibur.capture.CaptureLog gives CaptureLog, and a name without a dot stays
   * whole.
   */
  public Compile(Class class_) throws ClassNotFoundException {
    name_ = class_.getName();
    this.class_ = class_;
    className_ = class_.getName();

    final ClassLoader loader = class_.getClassLoader();
    refObjectClass_ = loader.loadClass("com.jalmevan.xcalibur.itf.RefObject");

    // Underscores are not allowed in class names
    if (name_.contains("_")) {
      final String message = "ERROR: Class name " + name_ + " should not contain underscores";
      System.err.println(message);
      throw new Error(message);
    }

    int i;
    if ((i = className_.lastIndexOf('.')) > -1)
      className_ = className_.substring(i+1);
  }
  
  /**
   * Returns the component before the last dot: "com.jalmevan.xcalibur.capture.CaptureLog" gives
   * "capture". With one dot, "a.B" gives "a", because the second search returns -1 and the
   * substring starts at 0. With no dot it returns "".
   */
  static final String get2ndLastNameComponent(String name) {
    final int i2 = name.lastIndexOf('.');
    if (i2 == -1)
      return "";
    final int i1 = name.lastIndexOf('.', i2-1); 
    return name.substring(i1+1, i2);
  }

  /**
   * containsKey separates a name mapped to null, which returns null, from an unlisted name, which
   * falls back to the simple name plus ".h", e.g. "Foo" gives "Foo.h".
   */
  public static String getIncludePath(String className) {
    if (includePaths_.containsKey(className))
      return includePaths_.get(className);
    return className + ".h";
  }

  /**
   * "a.b.C" gives "C"; a name without a dot is returned unchanged.
   */
  static final String getLastNameComponent(String name) {
    final int i = name.lastIndexOf('.');
    if (i != -1)
      name = name.substring(i+1);
    return name; 
  }

  static Class<?> getRefObjectClass() throws ClassNotFoundException {
    return refObjectClass_;
  }

  public static String getWrapperClass(String className) {
    return wrappedClasses_.get(className);
  }

  /**
   * Indentation is written only by the first non-empty print of a line; later prints on the same
   * line append directly, and printlnCPP sets the flag again for the next line.
   */
  private void indentCPP() {
    if (!needIndent_)
      return;

    needIndent_ = false;
    for (int i = 0; i < indent_; i++)
      cppLine_.append("  ");
  }

  /**
   * Same scheme as indentCPP, but the spaces go straight to csOut_ instead of a buffer.
   */
  private void indentCS() {
    if (!csNeedIndent_)
      return;

    csNeedIndent_ = false;
    for (int i = 0; i < csIndent_; i++)
      csOut_.print("  ");
  }

  /**
   * Loads the class named by the first argument through this class's loader and writes both output
   * files into the second argument, or the current directory when it is absent. With no arguments
   * it prints usage and returns. Any exception, including a failed class load, is printed rather
   * than propagated.
   */
  public static void main(String[] args) {
    try {
      if (args.length < 1) {
        System.err.println("C#/C++ P/Invoke Interface Compiler");
        System.err.println("Copyright (c) 2018 Sample Systems Inc.\n");
        System.err.println("usage: <class> [<path>]");
        return;
      }

      final String className = args[0];
      final String outPath;
      if (args.length > 1)
        outPath = args[1];
      else
        outPath = ".";

      final ClassLoader loader = Compile.class.getClassLoader();
      final Class<?> javaClass = loader.loadClass(className);

      final Compile compile = new Compile(javaClass);

      // The message names only the C++ file; the C# file name comes from CompileClass.concreteName
      // inside compileToFile.
      System.err.println("C#/C++ P/Invoke: " + className + " -> " + outPath + File.separatorChar + compile.getClassName() + "CLR.cpp");
      // The same path is used for both the C++ and C# output; with no path argument it is the
      // current directory.
      compile.compileToFile(outPath, outPath);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds nothing when the include path is null, and because includes_ is a set, the same class
   * requested twice, or two classes sharing a header, yields a single #include line.
   */
  public void addCPPInclude(String className) {
    final String include = getIncludePath(className);
    if (include != null)
      includes_.add("#include \"" + include + "\"");
  }

  public void compileToFile(String cppDir, String csDir) throws Exception {
    // Hard coded skip for JavaAdapter classes
    if (getClassName().endsWith("JavaAdapter"))
      return;

    // The class may be excluded
    final Pinvoke pinvokeAnn = class_.getAnnotation(Pinvoke.class);
    if (pinvokeAnn != null && pinvokeAnn.ignore())
      return;

    final String csName = CompileClass.concreteName(getClassName());

    final FileWriter fw = new FileWriter(cppDir + File.separatorChar +
        getClassName() + "CLR.cpp"
    );
    final FileWriter fw2 = new FileWriter(csDir + File.separatorChar +
        csName + ".cs"
    );
    out_ = new PrintWriter(fw);
    csOut_ = new PrintWriter(fw2);

    this.writeCode();

    // Text printed with printCPP but never ended by printlnCPP exists only in cppLine_; flushing
    // it here keeps that last line from being dropped.
    if (cppLine_.length() > 0)
      this.printlnCPP();

    // writeCode records the splice point after nine lines: four header lines, a blank, then
    // stdafx, ClrInterface, the class header and CdsLog. Index 9 therefore puts the sorted
    // includes directly after the CdsLog include and before the blank line that precedes the
    // namespace.
    cppLines_.addAll(cppIncludeIndex_, includes_);
    for(String line : cppLines_)
      out_.println(line);
    out_.close();
    out_ = null;

    csOut_.close();
    csOut_ = null;
  }

  /**
   * Clamped at zero, so an extra decrement leaves indentation at zero instead of going negative.
   */
  public void decrIndentCPP() {
    if (indent_ > 0)
      indent_--;
  }

  /**
   * Clamped at zero, the same as decrIndentCPP.
   */
  public void decrIndentCS() {
    if (csIndent_ > 0)
      csIndent_--;
  }

  public String getClassName() {
    return className_;
  }

  public void incrIndentCPP() {
    indent_++;
  }

  public void incrIndentCS() {
    csIndent_++;
  }

  /**
   * An empty string is ignored completely, so it does not trigger the line's indentation.
   */
  public void printCPP(String s) {
    if (s.length() > 0) {
      this.indentCPP();
      cppLine_.append(s);
    }
  }

  /**
   * Same as printCPP, except the text is written straight to csOut_ rather than buffered.
   */
  public void printCS(String s) {
    if (s.length() > 0) {
      this.indentCS();
      csOut_.print(s);
    }
  }

  /**
   * Ends the current line even when it is empty; a line with nothing printed becomes an empty
   * entry with no indentation, since only non-empty prints call indentCPP.
   */
  public void printlnCPP() {
    cppLines_.add(cppLine_.toString());
    cppLine_.setLength(0);
    needIndent_ = true;
  }

  public void printlnCPP(String s) {
    this.printCPP(s);
    this.printlnCPP();
  }

  public void printlnCS() {
    csOut_.println();
    csNeedIndent_ = true;
  }

  public void printlnCS(String s) {
    this.printCS(s);
    this.printlnCS();
  }

  /**
   * Records how many lines are buffered so far; compileToFile later inserts the collected includes
   * at this position.
   */
  public void setCPPIncludeIndex() {
    cppIncludeIndex_ = cppLines_.size();
  }
  
  /**
   * Writes both file headers, records the include splice point right after the four fixed #include
   * lines, opens the MTI namespace in C++ and Interop.AnyModalCaptureCLR in C#, and raises both
   * indents by one level, so everything CompileClass writes is nested two spaces. The include for
   * the class's own header is built from the package's last component and the simple name, e.g.
   * capture/CaptureLog.h. The indents are lowered before the closing braces so those sit at column
   * zero.
   */
  public void writeCode() throws IOException, ClassNotFoundException {
    printlnCPP("// ========================================================================");
    printlnCPP("// " + className_ + "CLR.cpp P/Invoke glue");
    printlnCPP("// Automatically generated from the Java wrappers");
    printlnCPP("// ========================================================================");
    printlnCPP();
    printlnCPP("#include \"stdafx.h\"");
    printlnCPP("#include \"ClrInterface.h\"");
    printlnCPP("#include \"" + get2ndLastNameComponent(class_.getName())
        + "/" + className_ + ".h\"");
    printlnCPP("#include \"cdslib/tools/CdsLog.h\"");
    setCPPIncludeIndex();
    printlnCPP();
    printlnCPP("namespace MTI {");
    printlnCPP();
    printlnCS("using System;");
    printlnCS("using System.Runtime.InteropServices;");
    printlnCS();
    printlnCS("namespace Interop.AnyModalCaptureCLR {");
    incrIndentCPP();
    incrIndentCS();

    // Includes that CompileClass requests through addCPPInclude are not written here; they are
    // inserted at the splice point when compileToFile finishes.
    new CompileClass(class_).writeCode(this);

    decrIndentCPP();
    decrIndentCS();
    printlnCPP("} // namespace MTI");
    printlnCS("} // namespace Interop.AnyModalCaptureCLR");
  }
}
