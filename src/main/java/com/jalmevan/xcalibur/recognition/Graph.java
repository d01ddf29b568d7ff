/*
 * Wraps a native word network or grammar tied to a dictionary, optionally created from an
 * FsmGraph, and builds one from XML by loading a serialized graph file. Descriptor.buildObject
 * requires an href attribute and logs it. It creates an empty Graph for the given dictionary and
 * loads it from the file that href resolves to. Finally it stores the graph and builds its child
 * nodes.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IDictionary;
import com.talmezo.recognition.IGraph;

/**
 * Network or grammar of words or phrases..
 */
public class Graph extends IGraph {

	public Graph(IDictionary dictionary) {
		super(Graph_(dictionary));
	}

	public Graph(IDictionary dictionary, FsmGraph fsm) {
		super(Graph_(dictionary, fsm));
	}

	private static native long Graph_(IDictionary dictionary);

	private static native long Graph_(IDictionary dictionary, FsmGraph fsm);

	protected Graph(long handle) {
		super(handle);
	}

	/**
	 * @return underlying FSM object
	 */
	public native FsmGraph getFsm();
	
	/**
	 * @return the dictionary this graph is for
	 */
	public native DictionaryBase getDictionary();
	
	/**
	 * Build from XML Element as ObjectDescriptor
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name, Attributes attributes, Node parent,
				Document descriptorSet) {
			super(name, attributes, parent, descriptorSet);
		}

		public Object buildObject(IDictionary dictionary, boolean addToDescriptorSet) throws Throwable {
			String href = getAttribute("href");
			// A missing href throws here, before any native graph is created or any file opened.
			if (href == null)
				throw new Exception("expected Graph@href");
			Log.getInfo().writeln("<Graph href=\"" + href + "\"/>");
			// Uses the dictionary-only constructor; the FSM comes from the loaded file, not from
			// an FsmGraph argument.
			Graph d = new Graph(dictionary);
			
			// href2fileName turns the attribute into a file path, and load fills the empty graph
			// from that stream before it is stored.
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(href2fileName(href)));
			d.load(is);
			is.close();
			if (addToDescriptorSet)
				setObject(d);
			// Child elements are built only after the graph is loaded and stored, with this graph
			// as their parent.
			buildNodes(d, addToDescriptorSet);
			return d;
		}

		@Override
		public Class getType() {
			return Graph.class;
		}

	}


}
