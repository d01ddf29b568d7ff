/*
 * Wraps a native stage that, unlike the other stages here, takes no source feature. It is built
 * from a dimension count, a frame rate, and either a FeatIvector or a property name string. The
 * Descriptor has two buildObject forms, one per factory. Both read dimN (default 0) and frameRate
 * (default 100.0) from XML and differ only in where the third argument comes from.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSpeaker extends Feature
{
   private static native long FeatSpeaker_(
      int dimN,
      double frameRate,
      FeatIvector ivector);

   private static native long FeatSpeaker_(
      int dimN,
      double frameRate,
      String propName);

   /**
    * Wraps a handle that already exists, skipping both factories.
    */
   protected FeatSpeaker(long harray) {
      super(harray);
   }

   public FeatSpeaker(
      int dimN,
      double frameRate,
      FeatIvector ivector)
   {
      super(FeatSpeaker_(dimN, frameRate, ivector));
   }

   public FeatSpeaker(
      int dimN,
      double frameRate,
      String propName)
   {
      super(FeatSpeaker_(dimN, frameRate, propName));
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
 
      public final Class getType() { return FeatSpeaker.class; }
      
      /**
       * Property-name form: propName is read as optional and passed to the constructor as read,
       * without the null check applied to name.
       */
      public Object buildObject(boolean processNodes)
         throws Throwable
      {
            String name = getAttribute("name", false);
            String propName = getAttribute("propName", false);
            int dimN = getIntAttribute("dimN", 0);
            // frameRate is read as a double and defaults to 100.0, while dimN defaults to 0.
            double frameRate = getDoubleAttribute("frameRate", 100.0);
      
            FeatSpeaker f = new FeatSpeaker(dimN, frameRate, propName);
      
            if (name != null) f.setName(name);
   
            if (processNodes) this.setObject(f);       
   
            this.buildNodes(f, processNodes);
   
            return f;
      }
      
      /**
       * Ivector form: the caller supplies the FeatIvector, and no propName attribute is read.
       */
      public Object buildObject(FeatIvector ivector, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         int dimN = getIntAttribute("dimN", 0);
         double frameRate = getDoubleAttribute("frameRate", 100.0);

         FeatSpeaker f = new FeatSpeaker(dimN, frameRate, ivector);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }
}
