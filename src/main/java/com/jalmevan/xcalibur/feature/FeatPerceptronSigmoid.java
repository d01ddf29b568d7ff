/*
 * Wraps a native feature stage that derives frames from a source feature using a weight matrix;
 * the class doc calls this a sigmoid transform. Each Java constructor calls a static native
 * factory and hands the returned long handle to the Feature base constructor. The nested
 * Descriptor builds an instance from XML in one of two ways: it loads the matrix named by its
 * matrix attribute, or it takes a MatrixFloat that is already in memory.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * 
 * Transform features using sigmoid
 * 
 *
 */
public class FeatPerceptronSigmoid extends Feature
{
   
   /**
    * Adopts an existing native handle as is, without calling either factory.
    */
   protected FeatPerceptronSigmoid(long harray) {
      super(harray);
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
 
      public final Class getType() { return FeatPerceptronSigmoid.class; }
      
      /**
       * File path: reads the optional name and the matrix attribute, logs the element, then
       * constructs from href2fileName(href). For example, matrix="w.mat" writes
       * <FeatPerceptronSigmoid matrix="w.mat"/> to the info log.
       */
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
		  String name = getAttribute("name", false);       	 
        	  String href = getAttribute("matrix");

        	  Log.getInfo().write("<FeatPerceptronSigmoid " +
                    "matrix=\"" + href + "\"/>\n");

        	  FeatPerceptronSigmoid f = new FeatPerceptronSigmoid(sourceFeat, href2fileName(href));
        	  if (name != null) f.setName(name);
        	  if (processNodes) this.setObject(f);       
        	  // setObject runs before buildNodes, so the descriptor already holds f while child
        	  // nodes are built; buildNodes runs even when processNodes is false.
        	  this.buildNodes(f, processNodes);
        	  return f;
      }
      
      /**
       * In-memory path: the matrix attribute is not read and nothing is logged, so the caller owns
       * where the weights came from.
       */
      public Object buildObject(Feature sourceFeat, MatrixFloat matrix, boolean processNodes)
         throws Throwable
         
      {
        String name = getAttribute("name", false);

     	   FeatPerceptronSigmoid f = new FeatPerceptronSigmoid(sourceFeat, matrix);
      	  if (name != null) f.setName(name);

      	  if (processNodes) this.setObject(f);       

      	  this.buildNodes(f, processNodes);

      	  return f;
         
      }
      

   }

	public FeatPerceptronSigmoid(Feature feat, MatrixFloat weightFile){
		super(FeatPerceptronSigmoid_(feat,weightFile));
	}
	public FeatPerceptronSigmoid(Feature feat, String weightFileName){
		super(FeatPerceptronSigmoid_(feat,weightFileName));
	}
	protected static native long FeatPerceptronSigmoid_(Feature feat,MatrixFloat weightFile);
	protected static native long FeatPerceptronSigmoid_(Feature feat,String weightFileName);
	public native float getFramesPerSecond();
}
