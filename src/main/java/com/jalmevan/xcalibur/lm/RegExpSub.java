package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One substitution rule of a RegExpFilter: every match of the regular expression is replaced.
 */
public class RegExpSub {

	/**
	 * Builds a RegExpSub from its XML element: regex (mandatory), substitution (empty when
	 * absent) and useBackReferences (true when absent); id names the rule.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String name,
				Attributes attrs,
				Node parent,
				Document doc) {
			super(name, attrs, parent, doc);
		}

		/**
		 * Only a singleton build stores the object in the descriptor; otherwise every call makes a
		 * new RegExpSub.
		 */
		public Object buildObject(boolean isSingleton) throws Throwable {
			RegExpSub sub = new RegExpSub(getAttribute("id"),
					getAttribute("regex", true),
					getAttribute("substitution", ""),
					getBooleanAttribute("useBackReferences", true));

			if( isSingleton )
				setObject(sub);

			return sub;
		}

		@Override
		public final Class getType() {
			return RegExpSub.class;
		}
	}

	String id_;
	Pattern pattern_;
	/** In Matcher.replaceAll form: with back references off, '$' and '\' are quoted. */
	String substitution_;
	int ruleCounter_;

	public RegExpSub(String id, String regex, String substitution, boolean useBackReferences) {
		id_ = id;
		// An invalid regex throws PatternSyntaxException here, when the descriptor is built.
		pattern_ = Pattern.compile(regex);
		// With back references off, a substitution such as "$1 off" is inserted literally instead
		// of group 1.
		substitution_ = useBackReferences ? substitution : Matcher.quoteReplacement(substitution);
	}

	@Override
	public String toString() {
		return "<RegExpSub id=\"" + id_ + "\" regex=\"" + pattern_.pattern() + "\" substitution=\"" + substitution_
				+ "\" ruleCounter=\"" + ruleCounter_ + "\"/>";
	}
}
