/*
 * Wraps a native stage built from an array of Feature objects, which goes to FeatSelector_ as is.
 * The Descriptor has a two-feature form that packs its arguments into an array and calls the array
 * form. That form names and registers the stage and builds its child nodes.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSelector extends Feature
{
   private static native long FeatSelector_(Feature[] selectFuns);

   protected FeatSelector(long harray) {
      super(harray);
   }

   public FeatSelector(Feature[] selectFuns) {
      super(FeatSelector_(selectFuns));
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
 
      public final Class getType() { return FeatSelector.class; }
      
      public Object buildObject(Feature selectFun1,
                                Feature selectFun2,
                                boolean processNodes)
         throws Throwable
      {
         // Array order follows argument order: selectFun1 goes to index 0 and selectFun2 to index
         // 1.
         return this.buildObject(new Feature[] {selectFun1, selectFun2},
                                 processNodes);
      }
      
      public Object buildObject(Feature[] selectFuns, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);

         // No attributes other than name are read, so the stage is fully set by the features
         // passed in.
         FeatSelector f = new FeatSelector(selectFuns);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   /**
    * Only the frame rate is exposed here; this class has no source or dimension accessors.
    */
   public native float getFramesPerSecond();
}
