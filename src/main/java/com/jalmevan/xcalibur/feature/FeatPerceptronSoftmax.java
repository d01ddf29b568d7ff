/*
 * Wraps a native feature stage that derives frames from a source feature using a weight matrix;
 * the class doc calls this a softmax transform. Both public constructors pass the source feature
 * and either a file name or a MatrixFloat to a static native factory, then give the returned
 * handle to Feature. The nested Descriptor turns an XML element into an instance, either from the
 * file named by its matrix attribute or from a matrix supplied by the caller.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * 
 * Transform features using softmax
 * 
 *
 */
public class FeatPerceptronSoftmax extends Feature
{
   
   /**
    * Wraps a handle that already exists instead of creating a new native object.
    */
   protected FeatPerceptronSoftmax(long harray) {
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
 
      public final Class getType() { return FeatPerceptronSoftmax.class; }
      
      /**
       * Reads the optional name and the matrix attribute, logs the element, then builds from
       * href2fileName(href). For example, matrix="out.mat" logs <FeatPerceptronSoftmax
       * matrix="out.mat"/>.
       */
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
		  String name = getAttribute("name", false);       	 
        	  String href = getAttribute("matrix");

        	  Log.getInfo().write("<FeatPerceptronSoftmax " +
                    "matrix=\"" + href + "\"/>\n");

        	  FeatPerceptronSoftmax f = new FeatPerceptronSoftmax(sourceFeat, href2fileName(href));
        	  if (name != null) f.setName(name);
        	  // The object is registered on the descriptor only when processNodes is true, but
        	  // buildNodes is called in both cases, with the same flag passed on.
        	  if (processNodes) this.setObject(f);       
        	  this.buildNodes(f, processNodes);
        	  return f;
      }
      
      /**
       * Takes the weights as a MatrixFloat, so the matrix attribute is ignored here and no log
       * line is written.
       */
      public Object buildObject(Feature sourceFeat, MatrixFloat matrix, boolean processNodes)
         throws Throwable
         
      {
        String name = getAttribute("name", false);

     	   FeatPerceptronSoftmax f = new FeatPerceptronSoftmax(sourceFeat, matrix);
      	  if (name != null) f.setName(name);

      	  if (processNodes) this.setObject(f);       

      	  this.buildNodes(f, processNodes);

      	  return f;
         
      }
      

   }

	public FeatPerceptronSoftmax(Feature feat, MatrixFloat weightFile){
		super(FeatPerceptronSoftmax_(feat,weightFile));
	}
	public FeatPerceptronSoftmax(Feature feat, String weightFileName){
		super(FeatPerceptronSoftmax_(feat,weightFileName));
	}
	protected static native long FeatPerceptronSoftmax_(Feature feat,MatrixFloat weightFile);
	protected static native long FeatPerceptronSoftmax_(Feature feat,String weightFileName);
	public native float getFramesPerSecond();
}
