/*
 * Finds a Configurations object in a parsed descriptor Document and builds its components.
 * getComponents builds the Configurations object by id and collects its Component entries in
 * getNames order. constructSingleComponent and constructNamedComponent each pick one entry from
 * that list and pass it to constructComponent. That method builds the main object, merges the
 * component's properties into its descriptor, then builds each dependent object in turn.
 * parseXmlFile produces the Document these methods take.
 */
package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Descriptor;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Parser;
import com.talmezo.base.IInstallable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Static utility methods for the Configurations class.
 */
public class ConfigurationsTools {

	public static <T extends IInstallable> T constructComponent(
			Document descriptorSet,
			Configurations.Component component,
			Class<T> type
			) throws Throwable {
		String mainObjectId = component.getObjectId();
		String[] subObjectIds = component.getDependentObjects();

		System.out.println("--------------- Creating Main Object: " + mainObjectId + " ---------------------------");
		// Class.cast throws ClassCastException on a type mismatch, before any properties are
		// merged or sub-objects built.
		IInstallable mainObject = type.cast(descriptorSet.forName(mainObjectId).getObject(true));

		Properties componentProperties = component.getProperties();
		ObjectDescriptor mainOd;
		// With null properties, the merge and the descriptor printout are both skipped.
		if (componentProperties != null) {
			mainOd = (ObjectDescriptor) mainObject.getObjectDescriptor();
			mainOd.merge(componentProperties);
			System.out.println(mainOd);
		}

		if (subObjectIds != null) {
			for (String subId : subObjectIds) {
				System.out.println("--------------- Add Sub-object      : " + subId + "---------------------------");
				// Each sub-object is built and printed, but it is not returned or attached to the
				// main object here.
				IInstallable subObject = (IInstallable) descriptorSet.forName(subId).getObject(true);
				System.out.println(subObject);
				System.out.println(subObject.getObjectDescriptor());
			}
		}
		return (T) mainObject;
	}
	
	/**
	 * Returns the first component whose name equals componentName, so later components with the
	 * same name are never reached. Objects.equals lets a null componentName match a component
	 * whose name is null.
	 */
	public static <T extends IInstallable> T constructNamedComponent(Document descriptorSet, String objectId, String componentName, Class<T> type) throws Throwable {
		for (Configurations.Component component : getComponents(descriptorSet, objectId))
			if (Objects.equals(component.getName(), componentName))
				return constructComponent(descriptorSet, component, type);
		throw new IllegalArgumentException("Configurations object named " + objectId + " has no Component named " + componentName);
	}

	/**
	 * Construct the only component of the Configurations object, and its
	 * sub-objects; fails unless there is exactly one component.
	 */
	public static <T extends IInstallable> T constructSingleComponent(Document descriptorSet, String objectId, Class<T> type) throws Throwable {
		List<Configurations.Component> components = getComponents(descriptorSet, objectId);
		if (components.size() == 1) {
			return constructComponent(descriptorSet, components.get(0), type);
		} else {
			throw new IllegalArgumentException("Configurations object named " + objectId + " has " + components.size() + " Components. Expected 1.");
		}
        }

	/**
	 * An unknown id throws IllegalArgumentException. A descriptor of another type fails the cast
	 * with ClassCastException. An empty component list is returned as is.
	 */
	public static List<Configurations.Component> getComponents(Document descriptorSet, String objectId) throws Throwable {
		List<Configurations.Component> list = new ArrayList<Configurations.Component>();
		Configurations.Descriptor d = (Configurations.Descriptor) descriptorSet.forName(objectId);
		if (d != null) {
			Configurations c = (Configurations) d.getObject(true);
			for (String name : c.getNames())
				list.add(c.getComponent(name));
		} else {
			throw new IllegalArgumentException("Configurations object with id='" + objectId + "' not found.");
		}
		return list;
	}

	/**
	 * The Document is rooted at the file's parent directory. After parsing, the descriptor named
	 * id is built if present, and a missing id is silently ignored.
	 */
	public static Document parseXmlFile(File file, String id) throws Throwable {
		Document descriptorSet = new Document(file.getParent());
		(new Parser(descriptorSet)).parse(file.getPath());
		Descriptor d = descriptorSet.forName(id);
                if(d != null) {
                  d.getObject(true);
                }
		return descriptorSet;
	}
}
