/*
 * Wraps a native stage that stacks frames of a source feature over a window given by start and end
 * offsets, with a pad mode. The Descriptor turns the pad attribute into the integer code the
 * native factory expects, following the enum in the comment below the factory. The offsets,
 * dimension and frame rate can be read back through native getters.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatStackAdjacentFrames extends Feature
{
   /**
    * This factory is public, unlike most in these stages, so code outside the class can call it
    * directly; padMode uses the codes 0, 1 and 2 from the enum comment.
    */
   public static native long FeatStackAdjacentFrames_(
      Feature sourceFeat,
      int startOffset,
      int endOffset,
      int padMode);
/* *
 * enum PadModeTopN { PAD_NONE = 0, PAD_ZERO = 1, PAD_SAME = 2 };
 * 
 */

   protected FeatStackAdjacentFrames(long harray) {
      super(harray);
   }

   //*
   //* constructor which is invoked in Java code which sets up a new 
   //* frame stacking filter.
   //*         
   public FeatStackAdjacentFrames(
      Feature sourceFeat,
      int startOffset,
      int endOffset,
      int padMode)
   {
      super(FeatStackAdjacentFrames_(sourceFeat, startOffset, endOffset, padMode));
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
 
      public final Class<?> getType() { return FeatStackAdjacentFrames.class; }
      
      public Object buildObject(Feature sourceFeat, boolean processNodes)
      throws Throwable
      {
         String name = getAttribute("name", false);
         // Both offsets default to 0 and are passed to native code unchanged.
         int startOffset = getIntAttribute("startOffset", 0);
         int endOffset = getIntAttribute("endOffset", 0);
         String padModeStr = getAttribute("pad", "none");
         // Maps pad text to codes with case-sensitive equals: "zero" gives 1 and "same" gives 2.
         // Anything else gives 0, including the default "none", an unknown word, or "Zero".
         int padMode = "zero".equals(padModeStr) ? 1 : ("same".equals(padModeStr) ? 2 : 0);
   
         FeatStackAdjacentFrames f = new FeatStackAdjacentFrames(sourceFeat, startOffset, endOffset, padMode);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native Feature[] getSourceFeatures();
   public native int getDimN();
   public native float getFramesPerSecond();
   public native int getStartOffset();
   public native int getEndOffset();
}
