/*
 * Wraps a native stage built from one source feature and no other settings. Its Descriptor only
 * applies the optional name, registers the stage and builds child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatPower extends Feature
{
   /**
    * Takes only the source feature; the factory has no parameters that could be configured from
    * XML.
    */
   private static native long FeatPower_(
      Feature sourceFeat);

   protected FeatPower(long harray) {
      super(harray);
   }

   public FeatPower(
      Feature sourceFeat)
   {
      super(FeatPower_(sourceFeat));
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
 
      public final Class getType() { return FeatPower.class; }
      
      /**
       * Reads nothing but name, so any other attribute on the element has no effect on the stage.
       */
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);

         FeatPower f = new FeatPower(sourceFeat);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native Feature[] getSourceFeatures();
   /**
    * The dimension is fixed at 1 in Java rather than asked of the native side, so this stage
    * reports one dimension whatever the source's getDimN returns.
    */
   public int getDimN() { return 1; };
   public native float getFramesPerSecond();
}
