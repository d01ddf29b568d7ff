/*
 * Wraps a native feature stage that applies a weight matrix to a source feature, in the same shape
 * as the sigmoid and softmax stages. Each constructor forwards the source and either a file name
 * or a MatrixFloat to a static native factory, and passes the long handle it returns to Feature.
 * The Descriptor builds the stage from XML, loading weights from the matrix attribute or taking a
 * matrix handed in by the caller.
 */
package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class FeatPerceptronTanh extends Feature
{
   
   /**
    * Creates the Java wrapper around a handle the native side already owns.
    */
   protected FeatPerceptronTanh(long harray) {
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
 
      public final Class getType() { return FeatPerceptronTanh.class; }
      
      /**
       * Reads name and matrix, logs the element, and builds from href2fileName(href); with
       * matrix="t.mat" the log line is <FeatPerceptronTanh matrix="t.mat"/>.
       */
      public Object buildObject(Feature sourceFeat, boolean processNodes)
         throws Throwable
      {
		  String name = getAttribute("name", false);       	 
        	  String href = getAttribute("matrix");

        	  Log.getInfo().write("<FeatPerceptronTanh " +
                    "matrix=\"" + href + "\"/>\n");

        	  FeatPerceptronTanh f = new FeatPerceptronTanh(sourceFeat, href2fileName(href));
        	  if (name != null) f.setName(name);
        	  // Registration through setObject happens before buildNodes, so child nodes are built
        	  // while f is already attached.
        	  if (processNodes) this.setObject(f);       
        	  this.buildNodes(f, processNodes);
        	  return f;
      }
      
      /**
       * Matrix form: no matrix attribute is read and nothing is logged.
       */
      public Object buildObject(Feature sourceFeat, MatrixFloat matrix, boolean processNodes)
         throws Throwable
         
      {
        String name = getAttribute("name", false);

     	   FeatPerceptronTanh f = new FeatPerceptronTanh(sourceFeat, matrix);
      	  if (name != null) f.setName(name);

      	  if (processNodes) this.setObject(f);       

      	  this.buildNodes(f, processNodes);

      	  return f;
         
      }
      

   }

	public FeatPerceptronTanh(Feature feat, MatrixFloat weightFile){
		super(FeatPerceptronTanh_(feat,weightFile));
	}
	public FeatPerceptronTanh(Feature feat, String weightFileName){
		super(FeatPerceptronTanh_(feat,weightFileName));
	}
	protected static native long FeatPerceptronTanh_(Feature feat,MatrixFloat weightFile);
	protected static native long FeatPerceptronTanh_(Feature feat,String weightFileName);
	public native float getFramesPerSecond();
}
