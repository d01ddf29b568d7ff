/*
 * Wraps a native stage created from a source feature and a skip count. The count can later be read
 * and changed through the native getSkipN and setSkipN on the same handle. The Descriptor reads
 * skipN from XML and uses 0 when the attribute is absent.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSkip extends Feature
{
   protected static native long FeatSkip_(
      Feature sourceFeat,
      int skipN);

   protected FeatSkip(long harray) {
      super(harray);
   }

   public FeatSkip(
      Feature sourceFeat,
      int skipN)
   {
      super(FeatSkip_(sourceFeat, skipN));
   }

   public native int getSkipN();
   /**
    * Changes the count after construction; the new value goes straight to the native object, with
    * no check in Java.
    */
   public native void setSkipN(int skipN);

   public static class Descriptor extends Feature.Descriptor {
      private static final long serialVersionUID = 1L;
      public Descriptor(
         String tag,
         Attributes attrs,
         Node parent,
         Document document)
      {
         super(tag, attrs, parent, document);
      }
 
      public final Class<?> getType() { return FeatSkip.class; }
      
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         // With no skipN attribute the stage is built with a count of 0.
         int skipN = getIntAttribute("skipN", 0);
         FeatSkip f = new FeatSkip(sourceFeat, skipN);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native float getFramesPerSecond();
}
