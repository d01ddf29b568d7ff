package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Named components of a configuration file, each naming the main object to build, the objects it
 * depends on and the properties to merge into the main object's descriptor.
 */
public class Configurations {

	/**
	 * Builds the Configurations from its Component child elements, in document order.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		/**
		 * Called by Parser with the element's tag, attributes, enclosing node and document.
		 */
		public Descriptor(String name, Attributes attrs, Node parent, Document doc) {
			super(name, attrs, parent, doc);
		}

		/**
		 * Each child is built with this Configurations as argument; only children that build to a
		 * Component are kept, other results are dropped.
		 */
		public Object buildObject(boolean store) throws Throwable {
			Configurations configurations = new Configurations();
			NodeList nodes = getChildNodes();

			for (int i = 0; i < nodes.getLength(); i++) {
				Object o = buildNode(nodes.item(i), configurations, store);

				// The instanceof test also skips null results. A repeated name replaces the
				// earlier component but keeps its first position in iteration order.
				if (o instanceof Component)
					configurations.components_.put(((Component) o).getName(), (Component) o);
			}
			if (store)
				setObject(configurations);
			return configurations;
		}

		@Override
		public Class getType() {
			return Configurations.class;
		}
	}

	public static class Component {

		/**
		 * Attributes name, objectId (mandatory) and dependentObjects (a list of ids); the
		 * properties come as an optional argument.
		 */
		public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

			public Descriptor(String name, Attributes attrs, Node parent, Document doc) {
				super(name, attrs, parent, doc);
			}

			public Object buildObject(Properties properties, boolean store) throws Throwable {
				Component component = new Component(getAttribute("name"), getAttribute("objectId", true),
						getStringArrayAttribute("dependentObjects"), properties);

				if (store)
					setObject(component);
				return component;
			}

			@Override
			public Class getType() {
				return Component.class;
			}
		}

		private final String name_;
		private final String objectId_;
		private final String[] dependentObjects_;
		private final Properties properties_;

		/**
		 * Keeps dependentObjects and properties as given, without copying, so later changes to
		 * them show through the getters.
		 */
		public Component(String name, String objectId, String[] dependentObjects, Properties properties) {
			name_ = name;
			objectId_ = objectId;
			dependentObjects_ = dependentObjects;
			properties_ = properties;
		}

		public String[] getDependentObjects() {
			return dependentObjects_;
		}

		public String getName() {
			return name_;
		}

		public String getObjectId() {
			return objectId_;
		}

		public Properties getProperties() {
			return properties_;
		}
	}

	/**
	 * Insertion order keeps the document order of each name's first occurrence.
	 */
	private final LinkedHashMap<String, Component> components_ = new LinkedHashMap<String, Component>();

	public Component getComponent(String name) {
		return components_.get(name);
	}

	/**
	 * A live view of the map, in document order; removing a name here removes its component.
	 */
	public Set<String> getNames() {
		return components_.keySet();
	}
}
