/*
 * Builds a native feature stage from a source feature and eight numeric settings, which the native
 * factory FeatPlp_ takes in a fixed order. The Descriptor fills those settings from XML
 * attributes, falling back to defaults, then constructs, names and registers the stage and builds
 * its child nodes. Dimension, frame rate and the list of source features come back from native
 * calls.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatPlp extends Feature
{
   protected static native long FeatPlp_(
      Feature sourceFeat,
      double fmax, 
      int lpcN, 
      int cepN, 
      int fbankN, 
      int cepLifter, 
      double compressFact, 
      double winFmin, 
      double winFmax);

   /**
    * Wraps a handle that already exists; unlike the public constructor, it passes no settings.
    */
   protected FeatPlp(long harray) {
      super(harray);
   }

   public FeatPlp(
      Feature sourceFeat,
      double fmax, 
      int lpcN, 
      int cepN, 
      int fbankN, 
      int cepLifter, 
      double compressFact, 
      double winFmin, 
      double winFmax)
   {
      super(FeatPlp_(sourceFeat, fmax, lpcN, cepN, fbankN, cepLifter, compressFact, winFmin, winFmax));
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
 
      public final Class getType() { return FeatPlp.class; }
      
      /**
       * Defaults for absent attributes: fmax 11025.0, lpcN 12, cepN 12, fBankN 129, cepLifter 22,
       * compressFact 0.33, and -1.0 for both winFmin and winFmax.
       */
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         double fmax = getDoubleAttribute("fmax", 11025.0);
         int lpcN = getIntAttribute("lpcN", 12);
         int cepN = getIntAttribute("cepN", 12);
         // The XML key is spelled fBankN with a capital B, unlike the Java parameter fbankN.
         int fbankN = getIntAttribute("fBankN", 129);
         int cepLifter = getIntAttribute("cepLifter", 22);
         double compressFact = getDoubleAttribute("compressFact", 0.33);
         double winFmin = getDoubleAttribute("winFmin", -1.0);
         double winFmax = getDoubleAttribute("winFmax", -1.0);
  
         // Arguments are positional and several share a type, so swapping two of them would still
         // compile; the order must match FeatPlp_ exactly.
         FeatPlp f = new FeatPlp(sourceFeat, fmax, lpcN, cepN, fbankN, cepLifter, compressFact, winFmin, winFmax);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native Feature[] getSourceFeatures();
   public native int getDimN();
   public native float getFramesPerSecond();
}
