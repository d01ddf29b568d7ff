/*
 * Fills a speaker profile with feature statistics. findMeans hands the profile to the feature and
 * streams each segment's audio through it, resampling sample streams to the rate of the first
 * FeatAdc found among the feature's sources. It counts frames until the total passes frameN_, then
 * has the feature write its state back into the profile. If a label path and InstMap are set, each
 * segment must have a label in the speaker's label file, and the label's tokens go to the feature
 * after the segment's frames. Descriptor builds a finder from XML attributes.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.audio.AdcLocator;
import com.jalmevan.xcalibur.audio.SampleStreamResampler;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.feature.FeatAdc;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.VocabBase;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.ISampleStream;

import java.io.File;
import java.util.Stack;

/**
 * Simple class to compute the feature means for
 * training speakers.
 */
public class MeanFinder {

  /**
   * Frame budget per speaker, checked only after a whole segment, so the total can overshoot by up
   * to one segment.
   */
  protected int frameN_ = 10000;
  /**
   * Replaced in both constructors; -1 when no FeatAdc is found, which turns off resampling.
   */
  protected int featureSamplingRate_ = 16000;


  protected Feature feature_;
  protected AdcLocator locator_;
  private String labelPath_ = null;
  private InstMap instMap_ = null;

  /**
   * Constructor
   * @param feature Feature to use for computing mean
   * @param locator locator for the audio of the segments
   */
  public MeanFinder(Feature feature, AdcLocator locator) {
    feature_ = feature;
    locator_ = locator;
    featureSamplingRate_ = findFeatureSamplingRate();
  }

  /**
   * constructor
   * @param feature Feature to use for computing mean
   * @param locator locator for the audio of the segments
   * @param frameN how many frame to use for training
   */
  public MeanFinder(Feature feature, AdcLocator locator, int frameN) {
    feature_ = feature;
    locator_ = locator;
    frameN_ = frameN;
    featureSamplingRate_ = findFeatureSamplingRate();
  }

  /**
   * Find the sampling rate for the feature.  This makes it possible
   * to resample the input before finding the mean.
   * @return int
   */
  private int findFeatureSamplingRate() {
    FeatAdc feat = null;
    // Depth-first walk over the feature's source graph, stopping at the first FeatAdc popped; its
    // sampling rate becomes the target rate.
    Stack stack = new Stack();
    stack.push(feature_);
    while(!stack.empty()) {
      Feature check = (Feature) stack.pop();
      if (check instanceof FeatAdc) {
        feat = (FeatAdc) check;
        break;
      }
      Feature[] list = check.getSourceFeatures();
      for (int i=0; i<list.length; i++) {
        stack.push(list[i]);
      }
    }
    if (feat==null) {
      // cannot get adc
      Log.getErr().write("WARNING: Cound not find FeatAdc!!! Can't get sampling rate. check feature");
      // A negative rate makes findMeans pass streams through at their own rate.
      return -1;
    }
    return feat.getSamplingRate();
  }

  /**
   * Find the mean for the speaker
   * @param speaker DbSpeaker with audio
   * @param profile Profile to fill in
   * @throws Exception
   */
  public void findMeans(DbSpeaker speaker, Properties profile) throws Exception {
    LabelMap map = null;
    LabelIterator iter = null;
    if (labelPath_!=null) {
      // Example: labelPath "lbl" and speaker key "spk1" give "lbl/spk1.lbl.gz".
      String path = labelPath_ + "/" + speaker.getKey() + ".lbl.gz";
      if (!new File(path).exists()) {
        throw new Exception("label does not exist for " + path);
      }
      map = LabelMap.loadObject(path, new VocabBase(), instMap_);
      iter = map.begin();
    }
    // Set before any frame is read so that the feature works against this speaker's profile.
    feature_.setProfile(profile);
    int i = 0;
    // Frame count summed over all segments, not reset per segment.
    int k = 0;
    for (; i<speaker.getSegmentN(); i++) {
      DbSegment segment = speaker.getSegment(i);
      try {
        IAudioStream stream = locator_.getAudioStream(speaker, segment);
        if (stream instanceof ISampleStream) {
          int frameRate = stream.getFrameRate();
          // Example: an 8000 Hz segment with a 16000 Hz feature is resampled to 16000; streams
          // that are not ISampleStream are never resampled.
          if (featureSamplingRate_>0 && frameRate != featureSamplingRate_) {
            // resample
            Log.getInfo().write("MeanFinder resampling: " + speaker.getKey() + " " + Integer.toString(i) + " - " + Integer.toString(frameRate) + " to " + Integer.toString(featureSamplingRate_) + "\n");
            stream = SampleStreamResampler.resample((ISampleStream) stream, featureSamplingRate_, 0.95d, 5.0d);
          }
        }
        try {
        // The label is checked before reset, so a segment without a label contributes no frames.
        if (iter!=null && !iter.find(segment.getKey())) {
          throw new Exception("no label for DbSegment " + segment.getKey());
        }
        feature_.reset(stream);
        while(feature_.nextFrame()) {
          k++;
        }
        } finally {
          // Runs whether frame reading succeeds or the label check throws, so every opened stream
          // is disposed.
          stream.dispose();
        }
        // pass the finalized label tokens of the segment on to the feature
        if (iter!=null) {
          // Tokens are passed only after all of the segment's frames have been consumed.
          Hypo hyp = Label.toHypoWithFillerInsts(map, iter.getLabel(), new String[] {"/"});
          feature_.updateOnFinalizedTokens(hyp, 0, hyp.getSize());
        }
      }
      catch(Exception e) {
        // Any failure in one segment is logged and that segment skipped; the remaining segments
        // are still processed.
        Log.getInfo().write("WARNING: Exception '" + e + "' in segment " + segment.getKey() + "\n");
      }
      // Example: with frameN_ 10000 and 4000-frame segments, the loop stops after the third
      // segment, at 12000 frames.
      if (k>frameN_) {
        break;
      }
    }
    if (k==0) {
      // Only a warning; updateProfile still runs on the profile.
      Log.getErr().write("MeanFinder: No frames for speaker " + speaker.getKey() + "\n");
    }
    feature_.updateProfile(profile);
  }

  public void setAdcLocator(AdcLocator loc) {
    locator_ = loc;
  }

  public void setLabelPath(String labelPath, InstMap map) {
    labelPath_ = labelPath;
    instMap_ = map;
  }

  /**
   * Descriptor to build a MeanFinder
   */
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

    private static final long serialVersionUID = 1L;

    public Descriptor(String name, Attributes attributes, Node parent, Document doc) {
      super(name, attributes, parent, doc);
    }

    @Override
    public final Class<?> getType() {
      return MeanFinder.class;
    }

    public Object buildObject(Feature feature, AdcLocator loc, InstMap instMap, boolean isEdit) throws Throwable {
      // Defaults to 10000; an empty labelPath counts as absent.
      int frameN = getIntAttribute("frameN",10000);
      String labelPath = getAttribute("labelPath",null);
      MeanFinder finder = new MeanFinder(feature, loc, frameN);
      if (labelPath!=null && labelPath.length() > 0) {
        finder.setLabelPath(labelPath, instMap);
      }
      // In edit mode the finder is registered on this descriptor before its child nodes are built.
      if (isEdit) {
        setObject(finder);
      }
      buildNodes(finder, isEdit);
      return finder;
    }

    public Object buildObject(Feature feature, AdcLocator loc, boolean isEdit) throws Throwable {
      int frameN = getIntAttribute("frameN",10000);
      String labelPath = getAttribute("labelPath",null);
      MeanFinder finder = new MeanFinder(feature, loc, frameN);
      if (labelPath!=null && labelPath.length() > 0) {
        // Without an InstMap, a non-empty labelPath is rejected rather than ignored.
        throw new Exception("must specify InstMap on MeanFinder when using labelPath");
      }
      if (isEdit) {
        setObject(finder);
      }
      buildNodes(finder, isEdit);
      return finder;
    }
  }
}
