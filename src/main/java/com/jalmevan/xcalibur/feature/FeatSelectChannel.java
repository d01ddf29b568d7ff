/*
 * Wraps a native stage that picks channels from a multi-channel source feature. There are four
 * native factories: a channel list with a merge flag, a single channel id, the source alone, or an
 * ObjectInputStream, and each public constructor forwards to the matching one. The Descriptor uses
 * only the list form, reading channelIds and merge from XML. Once constructed, resize, map and
 * nextFrame act natively on the same handle.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatSelectChannel extends Feature
{
   private static native long FeatSelectChannel_(
      Feature sourceFeat,
      int[] channelsN,
      boolean mergeFlag);

   private static native long FeatSelectChannel_(Feature sourceFeat);

   private static native long FeatSelectChannel_(Feature sourceFeat, int channelId);

   /**
    * The stream overload takes no source feature, so everything the stage needs must come from the
    * stream.
    */
   private static native long FeatSelectChannel_(ObjectInputStream in);

   protected FeatSelectChannel(long harray) {
      super(harray);
   }

   //*
   //* constructor which is invoked in Java code which sets up a filter 
   //* which selects the given channels of a multi-channel source feature:
   //*         
   public FeatSelectChannel(
      Feature sourceFeat,
      int[] channelsN,
      boolean mergeFlag)
   {
      super(FeatSelectChannel_(sourceFeat, channelsN, mergeFlag));
   }

   //*
   //* constructor which is invoked in Java code which sets up a filter 
   //* which selects a single channel of a multi-channel source feature:
   //*         
   public FeatSelectChannel(
      Feature sourceFeat,
      int channelId)
   {
      super(FeatSelectChannel_(sourceFeat, channelId));
   }

   /**
    * Passes only the source feature; which channels are chosen is left to the native factory.
    */
   public FeatSelectChannel(
      Feature sourceFeat)
   {
      super(FeatSelectChannel_(sourceFeat));
   }

   /**
    * Restores a stage from a stream instead of building it from a source; the native reader
    * decides what the stream must contain.
    */
   public FeatSelectChannel(ObjectInputStream in)
   {
      super(FeatSelectChannel_(in));
   }

   public native void resize();
   /**
    * Passes a source and a target channel number unchanged to native code, changing the stage
    * after construction.
    */
   public native void map(int fromChannelN, int toChannelN);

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
 
      public final Class<?> getType() { return FeatSelectChannel.class; }
      
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
         String name = getAttribute("name", false);
         // channelIds is read with getIntArrayAttribute and no fallback value; merge defaults to
         // false when the attribute is absent.
         int[] channelIds = getIntArrayAttribute("channelIds");
         boolean mergeFlag = getBooleanAttribute("merge", false);
         FeatSelectChannel f = new FeatSelectChannel(sourceFeat, channelIds, mergeFlag);
   
         if (name != null) f.setName(name);

         if (processNodes) this.setObject(f);       

         this.buildNodes(f, processNodes);

         return f;
      }
   }

   public native Feature[] getSourceFeatures();
   public native int getDimN();
   public native float getFramesPerSecond();
   public native boolean nextFrame();
}
