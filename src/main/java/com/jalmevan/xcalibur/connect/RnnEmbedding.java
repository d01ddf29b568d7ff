/*
 * Computes acoustic embeddings with an Rnn over a Feature, as a native object behind the
 * AcousticEmbedding type. The Descriptor builds one from a feature, an Rnn and properties, merges
 * search properties into its object descriptor, and then stores it and builds its child nodes.
 * reset binds the embedding to a sample stream, and compute returns an Embedding for a given
 * offset and length.
 */
package com.jalmevan.xcalibur.connect;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.recognition.ObjectDescriptor;
import com.jalmevan.xcalibur.tools.AcousticEmbedding;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.audio.ISampleStream;

/** Acoustic embedding computed with an Rnn.
 * 
 *
 */
public class RnnEmbedding extends AcousticEmbedding
{
    /** RnnEmbedding Descriptor.
     * class
     */
    static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
    {
        public Descriptor(String tag, Attributes atts, Node parent,
                          Document doc)
        {
            super(tag,atts,parent,doc);
        }
        /**
         * The two Properties arguments have separate roles: properties goes to the native
         * constructor, while searchProperties is merged afterwards into the embedding's object
         * descriptor.
         */
        public Object buildObject(Properties searchProperties,
                                  Feature feature,
                                  Rnn rnn,
                                  Properties properties,
                                  boolean storeReference)
        throws Throwable
        {
            // Prints the descriptor to standard output rather than to Log.
            System.out.println(this.toString());
            // The merge that follows casts getObjectDescriptor's result to ObjectDescriptor, so it
            // throws ClassCastException if the native side returns another descriptor type.
            RnnEmbedding embedding = new RnnEmbedding(feature,rnn,properties);
            ((ObjectDescriptor)embedding.getObjectDescriptor()).merge(searchProperties);
            if (storeReference) { this.setObject(embedding); }
            this.buildNodes(embedding,storeReference);
            return embedding;
        }
        public Class<?> getType()
        {
            return RnnEmbedding.class;
        }
        static final private long serialVersionUID = 1L;
    }
    /** Constructor.
     * 
     */
    protected RnnEmbedding(long cptr)
    {
        super(cptr);
    }
    /** Constructor with ObjectInputStream. */
    public RnnEmbedding(ObjectInputStream inputStream)
    {
        // Builds the native object from an ObjectInputStream instead of from a feature, an Rnn and
        // properties.
        super(RnnEmbedding_(inputStream));
    }
    /** Constructor.
     * 
     */
    public RnnEmbedding(Feature feature, Rnn rnn, Properties properties)
    {
        super(RnnEmbedding_(feature,rnn,properties));
    }
    private native static long RnnEmbedding_(ObjectInputStream inputStream);
    private native static long RnnEmbedding_(Feature feature,
                                             Rnn rnn,
                                             Properties properties);
    /** Get Feature.
     * 
     */
    public native Feature getFeature();
    /** Get Properties.
     * 
     */
    public native Properties getProperties();
    /** Get Rnn.
     * 
     */
    public native Rnn getRnn();
    /** Resets the embedding to the supplied ISampleStream. */
    public native void reset(ISampleStream stream);
    /**
     * Returns the AcousticEmbedding.Embedding for the span given by offset and length, both passed
     * as long values.
     */
    public native AcousticEmbedding.Embedding compute(long offset, long length);
    public native String toString();
}
