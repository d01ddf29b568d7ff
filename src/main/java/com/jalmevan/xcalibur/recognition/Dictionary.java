/*
 * Wraps a native dictionary built from a Dict, an HmmMap, a PronBuilder and a DictExt, and adds
 * access to a per-word HmmDict on top of DictionaryBase. Descriptor.buildObject takes those parts
 * as arguments instead of reading them from XML; only the name comes from an attribute. It then
 * merges optional properties, stores the object and builds its child nodes.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictExt;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.PronBuilder;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Word list with default pronunciations and graph building capabilities. 
 */
public class Dictionary extends DictionaryBase {

	public Dictionary(String name, Dict dict, HmmMap hmmMap, PronBuilder pronBuilder, DictExt dictExt) {
		super(Dictionary_(name, dict, hmmMap, pronBuilder, dictExt));
	}

	private static native long Dictionary_(String name, Dict dict, HmmMap hmmMap, PronBuilder pronBuilder, DictExt dictExt);

	protected Dictionary(long handle) {
		super(handle);
	}

	/*
	 * Return HmmDict object which is dictionary of HMMs for each word in the dictionary
	 * @return HmmDict object
	 */
	public native HmmDict getHmmDict();
	
	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		/**
		 * Parameters put dictExt before pronBuilder, unlike the constructor; the call below passes
		 * them in constructor order.
		 */
		public Object buildObject(
			Dict dict,
			HmmMap hmmMap,
			DictExt dictExt,
			PronBuilder pronBuilder,
			Properties properties,
			boolean addToDescriptorSet
		) throws Throwable {
			// The true flag is passed to getAttribute for the name only; no other attribute is
			// read.
			String name = getAttribute("name", true);
			Dictionary d = new Dictionary(name, dict, hmmMap, pronBuilder, dictExt);
			// Properties merge into the new dictionary's own descriptor before it is stored and
			// before any child node is built.
			if (properties != null) {
				ObjectDescriptor od = (ObjectDescriptor) d.getObjectDescriptor();
				od.merge(properties);
			}
			if (addToDescriptorSet){
				setObject(d);
			}
			// Child elements are built after setObject, with this dictionary as their parent.
			buildNodes(d, addToDescriptorSet);
			return d;
		}

		@Override
		public Class getType() {
			return Dictionary.class;
		}
	}
}
