/*
 * Wraps a native stage created from a source feature together with a DnnModeler, both passed
 * straight to the native factory. The Descriptor gets the modeler as a buildObject argument and
 * reads only the name from XML.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.connect.DnnModeler;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatRejectionModel extends Feature
{
   private static native long FeatRejectionModel_(
      Feature sourceFeat,
      DnnModeler m);

   protected FeatRejectionModel(long harray) {
      super(harray);
   }

   public FeatRejectionModel(Feature sourceFeat, DnnModeler m) {
      super(FeatRejectionModel_(sourceFeat, m));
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
 
      public final Class<?> getType() { return FeatRejectionModel.class; }
      
      /**
       * The caller must supply both the source feature and the modeler; none of the stage's inputs
       * come from XML attributes.
       */
      public Object buildObject(Feature sourceFeat, DnnModeler m, boolean processNodes)
         throws Throwable
      {
         // Uses the one-argument getAttribute form, unlike the other descriptors here that pass
         // false, yet the result is still null-checked before setName.
         String name = getAttribute("name");
         FeatRejectionModel f = new FeatRejectionModel(sourceFeat, m);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }
}
