/*
 * Holds a native collection of derive-string rules and builds it from XML, with each child element
 * of the descriptor becoming one rule. Descriptor.buildObject creates an empty DerivedWords and
 * builds every child node with it as parent. It adds each result with addDerivedClass and then
 * optionally stores the finished object.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.talmezo.base.IInstallable;

/**
 * Derived words in RecognizerContext
 */
public class DerivedWords extends IInstallable {

	public DerivedWords() {
		super(DerivedWords_());
	}
	
	private static native long DerivedWords_();
	
	protected DerivedWords(long handle) {
		super(handle);
	}
	
	public native void addDerivedClass(IDeriveString deriveString);

	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		private static final long serialVersionUID = 1L;

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		public Object buildObject(boolean addToDescriptorSet) throws Throwable {
			DerivedWords d = new DerivedWords();
			NodeList nl = this.getChildNodes();
			for (int x = 0; x < nl.getLength(); x++){
				// Every child must build to an IDeriveString; any other child type fails this cast
				// with ClassCastException, leaving earlier rules already added.
				IDeriveString dst = (IDeriveString)buildNode (nl.item(x), d, addToDescriptorSet);
				d.addDerivedClass(dst);
			}
			if (addToDescriptorSet)
				setObject(d);
			return d;
		}

		public Class<?> getType() {
			return DerivedWords.class;
		}		
	}

}
