/*
 * Wraps a native stage built from a source feature and a from/to dimension pair. The Descriptor
 * reads the pair from XML, builds and names the stage, and builds its child nodes; dimension and
 * frame rate are read back from native code.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSelectDimension extends Feature
{
   /**
    * Both bounds go to native code unchanged; no range check happens in Java.
    */
   protected static native long FeatSelectDimension_(
      Feature sourceFeat,
      int fromDimN,
      int toDimN);

   protected FeatSelectDimension(long harray) {
      super(harray);
   }

   //*
   //* constructor which is invoked in Java code which sets up a filter 
   //* which filters certain dimensions from a source feature.
   //*         
   public FeatSelectDimension(
      Feature sourceFeat,
      int fromDimN,
      int toDimN)
   {
      super(FeatSelectDimension_(sourceFeat, fromDimN, toDimN));
   }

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
 
      public final Class<?> getType() { return FeatSelectDimension.class; }
      
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         // fromDim and toDim use the one-argument getIntAttribute, so no default is supplied,
         // unlike the optional name. Whether toDim is inclusive is decided by native code.
         int fromDim = getIntAttribute("fromDim");
         int toDim = getIntAttribute("toDim");
         FeatSelectDimension f = new FeatSelectDimension(sourceFeat, fromDim, toDim);
   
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
