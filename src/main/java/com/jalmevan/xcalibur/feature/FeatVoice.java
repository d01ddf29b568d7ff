/*
 * Wraps a native stage created from a source feature and a block length, optionally with a
 * peak-ratio threshold; each of the two constructors calls its own native factory. The Descriptor
 * always takes the three-argument path, so a threshold is passed even when the XML gives none.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatVoice extends Feature
{
   private static native long FeatVoice_(
      Feature sourceFeat,
      int blockLen);

   private static native long FeatVoice_(
      Feature sourceFeat,
      int blockLen,
      double thresholdPeakRatio);

   protected FeatVoice(long harray) {
      super(harray);
   }

   /**
    * The two-argument form leaves the threshold to the native factory; the Descriptor never calls
    * it.
    */
   public FeatVoice(
      Feature sourceFeat,
      int blockLen)
   {
      super(FeatVoice_(sourceFeat, blockLen));
   }

   public FeatVoice(
      Feature sourceFeat,
      int blockLen,
      double thresholdPeakRatio)
   {
      super(FeatVoice_(sourceFeat, blockLen, thresholdPeakRatio));
   }

   public static class Descriptor extends Feature.Descriptor {
      public Descriptor(
         String tag,
         Attributes attrs,
         Node parent,
         Document document)
      {
         super(tag, attrs, parent, document);
      }
 
      public final Class getType() { return FeatVoice.class; }
      
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         // blockLength defaults to -1 and the threshold to 12.32. The threshold is read from the
         // attribute named scale, not thresholdPeakRatio.
         int blockLength = getIntAttribute("blockLength", -1);
         double thresholdPeakRatio = getDoubleAttribute("scale", 12.32);
         FeatVoice f = new FeatVoice(sourceFeat, blockLength, thresholdPeakRatio);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native Feature[] getSourceFeatures();
   public native int getDimN();
   public native float getFramesPerSecond();
   /**
    * Frame advance is native here, as in FeatSelectChannel, so stepping goes through the native
    * object instead of a Java loop.
    */
   public native boolean nextFrame();
}
