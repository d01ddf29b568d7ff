/*
 * Searches a speaker's Properties profile for the "warp" value that minimizes an average per-frame
 * model score. evalScore sets the profile on the MeanFinder and Feature, runs the audio of each
 * labelled segment through the feature, and sums the score and frame count that modelScore
 * returns. optimizeWarp samples that score at warp-ε, warp and warp+ε, moves to the vertex of the
 * fitted parabola, and shrinks ε by scale each round. Descriptor builds an instance from XML
 * attributes, filling in defaults for any that are missing.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.audio.AdcLocator;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelFilter;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.util.DbSegment;
import com.jalmevan.xcalibur.util.DbSpeaker;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.IAudioStream;

public class WarpFinder {
   protected MeanFinder meanFinder_;
   protected Feature feature_;
   protected AdcLocator locator_;
   /**
    * frameN_ caps the frames scored per evaluation, epsilon_ is the first half-width of the warp
    * interval, scale_ multiplies that width after each round, and iterN_ bounds the number of
    * rounds.
    */
   protected int frameN_;
   protected double epsilon_;
   protected double scale_;
   protected int iterN_;
   /**
    * Passed to modelScore; it stays null when the seven-argument constructor is used.
    */
   protected LabelFilter filter_ = null;

   public WarpFinder(MeanFinder meanFinder,
                     Feature feature,
                     AdcLocator locator,
                     int frameN,
                     double epsilon,
                     double scale,
                     int iterN) {
      meanFinder_ = meanFinder;
      feature_ = feature;
      locator_ = locator;
      frameN_ = frameN;
      epsilon_ = epsilon;
      scale_ = scale;
      iterN_ = iterN;
   }

   public WarpFinder(MeanFinder meanFinder,
                     Feature feature,
                     AdcLocator locator,
                     int frameN,
                     double epsilon,
                     double scale,
                     int iterN, 
                     LabelFilter labelFilter) { 
      meanFinder_ = meanFinder;
      feature_ = feature;
      locator_ = locator;
      frameN_ = frameN;
      epsilon_ = epsilon;
      scale_ = scale;
      iterN_ = iterN;
      filter_ = labelFilter;
   }
   
   /**
    * Returns the total score divided by the total frames over the labelled segments. The frame cap
    * is checked after each segment, so the last segment can push the count past frameN_. Segments
    * whose key is not in the label map are skipped, and a segment that throws is logged and
    * skipped without aborting the loop.
    */
   protected double evalScore(DbSpeaker speaker,
                              Properties profile,
                              LabelMap labelMap) throws Exception {
      meanFinder_.findMeans(speaker, profile);
      feature_.setProfile(profile);
      LabelIterator iter = labelMap.begin();
      double score = 0.0, count = 0.0;
      for (int i=0; i<speaker.getSegmentN(); i++) {
         DbSegment seg = speaker.getSegment(i);
         try {
            if (iter.find(seg.getKey())) {
               Label label = iter.getLabel();
               label.mapHmms();
               // The stream is disposed right after reset, even if reset throws.
               IAudioStream audioStream = locator_.getAudioStream(speaker, seg);
               try {
                  feature_.reset(audioStream);
               } finally {
	          audioStream.dispose();
               }
               Hypo s = Label.toHypoWithFillerInsts(labelMap, label, new String[] {"/"});
               // Element 0 is added to the score and element 1 to the frame count.
               float[] scoreFrames = iter.getLabel().modelScore(feature_, filter_, s);
               score += scoreFrames[0];
               count += scoreFrames[1];
            }
         } catch (Exception e) {
            Log.getInfo().write("WARNING: Exception '" + e + "' in segment "
               + seg.getKey() + "\n");
         }
         if (count >= frameN_) {
            break;
         }
      }
      iter.dispose();
      // With no frames counted, the divisor is forced to 1, so the result is the raw score sum
      // rather than a division by zero.
      if (count < 1e-10) {
         Log.getErr().write("No frames for speaker " + speaker.getKey() + "\n");
         count = 1;
      }
      return score / count;
   }
   
   /**
    * Starts from the profile's warp, default 1.0, and runs at most iterN_ rounds. With warp 1.0, ε
    * 0.2 and scale 0.2, the first round evaluates 0.8 and 1.2, picks a warp in [0.8, 1.2], and the
    * next round uses ε 0.04. Every evaluation gets its own profile copy, so the caller's profile
    * is not modified here. With iterN_ at zero, an unchanged copy is returned.
    */
   public Properties optimizeWarp(DbSpeaker speaker,
                                  Properties profile,
                                  LabelMap labelMap) throws Exception {
      double warp = profile.getFloat("warp", 1.0f);
      double epsilon = epsilon_;
      double lastError = evalScore(speaker, profile.copy(), labelMap);
      Properties bestProfile = profile.copy();
      for (int i=1; i<=iterN_; i++) {
         //---Find the parabola determined by the quadratic
         // a*(w-warp)^2+b(w-warp)+c that goes through the points 
         // lastError, evalScore(warp-epsilon), and
         // evalScore(warp+epsilon). 
         Properties testProfile = profile.copy();
         double warpA = warp - epsilon;
         testProfile.setProperty("warp", (float)warpA);
         double eA = evalScore(speaker, testProfile, labelMap);
         testProfile = profile.copy();
         double warpC = warp + epsilon;
         testProfile.setProperty("warp", (float)warpC);
         double eC = evalScore(speaker, testProfile, labelMap);
         warpA = parabolicSearch(warp, epsilon, eA, lastError, eC);
         // The step is measured before clamping, so a vertex far outside the interval still counts
         // as a large move.
         double dw = Math.abs(warpA - warp);
         // ---Clamp the value to the interval evaluated above
         if (warpA > warpC) {
            warpA = warpC;
         }
         if (warpA < warp - epsilon) {
            warpA = warp - epsilon;
         }
         bestProfile = profile.copy();
         bestProfile.setProperty("warp", (float)warpA);
         lastError = evalScore(speaker, bestProfile, labelMap);
         // Stops once the vertex lies within 1e-4 of the current warp, which includes the case
         // where parabolicSearch returns warp because the fit has no minimum.
         if (dw < 1e-4) {
            break;
         }
         warp = warpA;
         epsilon *= scale_;
      }
      return bestProfile;
   }

   /**
    * Fits f(w) = a*w^2 + s*w + c in absolute warp through (warp-ε, eB), (warp, eA) and (warp+ε,
    * eC); note that eB is the left sample and eA the middle one. The vertex is returned. For
    * example, warp 1.0, ε 0.2, eB 3, eA 2 and eC 2.2 give a = 1.2/0.08 = 15, s =
    * ((0.04-0.4)*15-1)/0.2 = -32, and a vertex of 32/30 ≈ 1.067.
    */
   protected double parabolicSearch(double warp, double epsilon,
                                    double eB, double eA, double eC) {
      double h2 = epsilon * epsilon;
      // This is the scalar A: the coefficient of the square term.
      // scalar s: the coefficient of the linear term.
      double a = (eB - 2.0 * eA + eC) / (2.0 * h2);
      double s = ((h2 - 2.0 * warp * epsilon) * a - (eB - eA)) / epsilon;
      if (a <= 0.0) {
         // There is no minimum because the parabola is not concave up.
         // The search failed so go back to the middle of the search space.
         return warp;
      }
      // The vertex of the parabola occurs when the derivative = 0, so solve
      // for warp that makes that happen. The derivative = 2*a*z + s 
      // so set this equal to 0 and solve for the number z. 
      // We use the right side of this: z = -s / (2.0 * a).
      return -s / (2.0 * a);
   }

   public void setAdcLocator(AdcLocator adcLocator) {
      locator_ = adcLocator;
   }
   
   public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
      public Descriptor(String nodeName,
                        Attributes attrs,
                        Node parent, Document doc) {
         super(nodeName, attrs, parent, doc);
      }
      public Object buildObject(MeanFinder meanFinder,
                                Feature feature,
                                AdcLocator locator,
                                LabelFilter labelFilter, 
                                boolean program) throws Throwable {
         // Missing attributes default to 5000 frames, ε 0.2, scale 0.2 and 5 rounds; the other
         // buildObject uses the same defaults but no label filter.
         int frameN = getIntAttribute("frameN", 5000);
         double epsilon = getDoubleAttribute("epsilon", 0.2);
         double scale = getDoubleAttribute("scale", 0.2);
         int iterN = getIntAttribute("iterN", 5);
         WarpFinder obj = new WarpFinder(meanFinder, feature, locator,
                                         frameN, epsilon, scale, iterN, labelFilter);
         if (program) {
            setObject(obj);
         }
         buildNodes(obj, program);
         return obj;
      }
      public Object buildObject(MeanFinder meanFinder, Feature feature,
                                AdcLocator locator, boolean program) throws Throwable {
         int frameN =     getIntAttribute   ("frameN",   5000);
         double epsilon = getDoubleAttribute("epsilon", 0.2);
         double scale =   getDoubleAttribute("scale",   0.2);
         int iterN =      getIntAttribute   ("iterN",   5);
         WarpFinder obj = new WarpFinder(meanFinder, feature, locator,
                                         frameN, epsilon, scale, iterN);
         if (program) {
            setObject(obj);
         }
         buildNodes(obj, program);
         return obj;
      }
      public final Class<?> getType() { return WarpFinder.class;}
   }
}
