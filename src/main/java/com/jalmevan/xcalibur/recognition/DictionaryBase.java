package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictExt;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.PronBuilder;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IDictionary;

/**
 * Word list with multi-pronunciation capabilities...
 */
public class DictionaryBase extends IDictionary {

	public DictionaryBase(String name, Dict dict, PronBuilder pronBuilder, DictExt dictExt) {
		super(DictionaryBase_(name, dict, pronBuilder, dictExt));
	}

	/**
	 * Allocates the native dictionary and returns its handle for IDictionary.
	 */
	private static native long DictionaryBase_(String name, Dict dict, PronBuilder pronBuilder, DictExt dictExt);

	protected DictionaryBase(long handle) {
		super(handle);
	}

	/**
	 * Does dictionary have given pronunciation
	 * @param pron pronunciation to look up
	 * @return true if pron is in the dictionary
	 */
	public native boolean hasPronunciation(String pron);
	
	/**
	 * @return name
	 */
	public native String getName();
	
	/**
	 * Return underlying dictionary..
         * @return the underlying Dict
	 */
	public native Dict getDict();

	/**
	 * Return underlying dictionary extension.
         * @return the underlying DictExt
	 */
	public native DictExt getDictExt();

	/**
	 * Associate derived word behavior with this dictionary
         * @param derivedWords the DerivedWords
	 */
	public native void setDerivedWords(DerivedWords derivedWords);

	/**
	 * Set PronBuilder
	 */
	public native void setPronBuilder(PronBuilder pronBuilder);
	
	/**
	 * Get PronBuilder
	 */
	public native PronBuilder getPronBuilder();
	
	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		public Object buildObject(
			Dict dict,
			DictExt dictExt,
			PronBuilder pronBuilder,
			Properties properties,
                        boolean addToDescriptorSet
		) throws Throwable {
			// The name attribute is required; the other inputs come from the caller and may be
			// null.
			String name = getAttribute("name", true);
			DictionaryBase d = new DictionaryBase(name, dict, pronBuilder, dictExt);
			// Properties are merged before the object is registered or any child node is built.
			if (properties != null) {
				ObjectDescriptor od = (ObjectDescriptor) d.getObjectDescriptor();
				od.merge(properties);
			}
			// Registration comes before buildNodes so child nodes can resolve this dictionary from
			// the descriptor set.
			if (addToDescriptorSet){
				setObject(d);
			}
			// Child nodes are built against the finished dictionary.
			buildNodes(d, addToDescriptorSet);
			return d;
		}

		@Override
		public Class getType() {
			return DictionaryBase.class;
		}
	}
}
