/*
 * Wraps a native derive-string rule built from a name, a base class, a derived class and a suffix.
 * The nested Descriptor builds one from XML attributes with those four names. buildObject reads
 * the attributes and calls the public constructor, which passes them to the native factory and
 * hands the returned handle to the base class.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Derived word in RecognizerContext adding the suffix in the derived class
 */
public class AppendingDeriveString extends IDeriveString {

	/**
	 * Adopts a handle that already exists instead of calling the native factory.
	 */
	protected AppendingDeriveString(long handle) {
		super(handle);
	}

	public AppendingDeriveString(String name, String baseClass, String derivedClass, String suffix) {
		super(AppendingDeriveString_(name, baseClass, derivedClass, suffix));
	}

	private static native long AppendingDeriveString_(String name, String baseClass, String derivedClass, String suffix);

	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		private static final long serialVersionUID = 1L;

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		/**
		 * Uses the one-argument getAttribute, with no required flag, and builds no child nodes.
		 * The object is stored with setObject only when addToDescriptorSet is true.
		 */
		public Object buildObject(boolean addToDescriptorSet) throws Throwable {
			AppendingDeriveString d = new AppendingDeriveString(
					getAttribute("name"),
					getAttribute("baseClass"),
					getAttribute("derivedClass"),
					getAttribute("suffix"));
			if (addToDescriptorSet)
				setObject(d);
			return d;
		}

		public Class<?> getType() {
			return AppendingDeriveString.class;
		}		
	}

}
