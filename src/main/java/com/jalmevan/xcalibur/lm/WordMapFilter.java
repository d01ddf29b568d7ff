/*
 * Maps single words to replacement values, first by exact lookup in a hash table and otherwise by
 * the shortest stored prefix found in a character tree. loadMap fills both structures from a text
 * dictionary, and add and addPrefix insert single entries. map answers a lookup and returns the
 * word itself when neither structure has a value. The two filter methods split text into lines and
 * lines into whitespace-separated tokens, replace every token with map's result and rejoin them
 * with single spaces. The nested Descriptor builds an instance from XML attributes and can load
 * its dictionary from a file.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * This is just a static word map implemented with a Hashtable plus a prefix tree.
 */
public class WordMapFilter implements TextFilter {
	
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		private static final long serialVersionUID = -2484254864999319586L;
		
		public Descriptor(String name,
				Attributes attrs,
				com.jalmevan.xcalibur.xml.Node parent,
				Document doc) {
			super(name, attrs, parent, doc);
		}

		/**
		 * Build a new Object for this XML descriptor and put it in the XML symbol table.
		 * @param isSingleton a boolean value
		 * @return a WordMapFilter
		 * @throws Throwable 
		 */
		public Object buildObject(boolean isSingleton) throws Throwable {
			String name = getAttribute("name", false);
			
			WordMapFilter wmf = new WordMapFilter(name);
			
			String s = getAttribute("wordMapFile", false);
			
			if( s != null ) {
				// read the dictionary
				TextReader r = new TextReader(href2fileName(s));
				wmf.loadMap(r);
				r.close();
			}
			
			if( isSingleton )
				setObject(wmf);
			
			return wmf;
		}

		@Override
		public final Class<?> getType() {
			return WordMapFilter.class;
		}
	}

	/**
	 * One labelled edge of the prefix tree: following it consumes the character ch_ and leads to
	 * node_.
	 */
	class Arc {
        public char ch_;
        public Node node_;

        public Arc(char ch, Node node) {
            ch_ = ch;
            node_ = node;
        }
    }

    /**
     * to_ is non-null only when the path from the root spells a stored prefix; addPrefix keeps at
     * most one arc per character in arcs_.
     */
    class Node {
        public String to_;
        public LinkedList<Arc> arcs_;

        public Node() {
            arcs_ = new LinkedList<Arc>();
        }
    }

    private String name_;

	/**
	 * Checked before the prefix tree, so an exact entry overrides any prefix match.
	 */
	private Hashtable<String, String> map_;

    /**
     * The root spells the empty prefix, so a value stored on it would match every non-empty word
     * missing from map_.
     */
    private Node prefixTree_;

    public WordMapFilter() {
        map_ = new Hashtable<String, String>();
        prefixTree_ = new Node();
        name_ = "NONE";
    }

    public WordMapFilter(String name_) {
        this.name_ = name_;
        map_ = new Hashtable<String, String>();
        prefixTree_ = new Node();
    }

    /**
     * Writes one line per node (the indent, then its value if any) and one line per arc (its
     * character), recursing depth first; children of a node with several arcs get a '|' in their
     * indent.
     */
    private void prefixTreeToString(StringBuffer sb, Node node, String prefix) {
        if (node.to_ != null)
            sb.append(prefix).append("-> " + node.to_ + "\n");
        else
            sb.append(prefix).append("->\n");

        prefix += " ";

        String childPrefix;

        if (node.arcs_.size() > 1)
            childPrefix = new String(prefix + "|");
        else
            childPrefix = new String(prefix + " ");

        for (int i = 0; i < node.arcs_.size(); i++) {
            Arc arc = node.arcs_.get(i);

            sb.append(prefix + arc.ch_ + "\n");

            prefixTreeToString(sb, arc.node_, childPrefix);
        }
    }

    public void add(String key, String value) {
        // A later call with the same key replaces the earlier value.
        map_.put(key, value);
    }

    /**
     * Follows existing arcs as far as they match key, adds a chain of new nodes for the remaining
     * characters, and stores value on the last node, replacing any value there. Example: with "ab"
     * stored, adding "ac" follows arc 'a', fails on 'c', and adds one node under 'a'. An empty key
     * stores value on the root.
     */
    public void addPrefix(String key, String value) {
        int i = 0;
        Node node = prefixTree_;
        boolean isEndOfKey = false;

        //
        // First Phase: Search for a shorter match among the Prefix Tree nodes into the prefix tree.
        while (isEndOfKey == false && i < key.length()) {
            boolean noUpdate = true;

            for (int j = 0; j < node.arcs_.size(); j++) {
                Arc arc = node.arcs_.get(j);

                if (arc.ch_ == key.charAt(i)) {
                    noUpdate = false;
                    node = arc.node_;
                    break;
                }
            }

            // i also moves past a character that matched no arc, so the step after the loop moves
            // it back and that character becomes the first one built below.
            i = i + 1;

            if (noUpdate) isEndOfKey = true;
        }

        //
        // Second Phase: Build new nodes if any left...
        if (isEndOfKey) i = i - 1;
        // When the whole key already exists as a path, this loop adds nothing and only the value
        // is overwritten.
        while (i < key.length()) {
            Arc arc;
            Node n = new Node();

            arc = new Arc(key.charAt(i), n);
            node.arcs_.add(arc);

            i = i + 1;
            node = n;
        }

        // Update the prefix...
        node.to_ = value;
    }

    @Override
    public String filter(String text) {
        if (text == null) return null;

        StringBuffer sb = new StringBuffer(text.length());

        // Lines split on \n or \r\n, and every output line, the last included, ends with "\n".
        String[] lines = text.split("\\r?\\n");

        // split drops trailing empty strings, so text made only of line breaks gives zero lines
        // and returns ""; empty text still gives one empty line and returns "\n" unless the empty
        // word is mapped.
        if (lines.length == 0) return "";

        for (String line : lines) {
            String[] tokens = line.split("\\s+");

            // A whitespace-only line has no tokens and becomes an empty line.
            if (tokens.length > 0)
                for (int i = 0;; i++) {
                    sb.append(map(tokens[i]));

                    if (i == (tokens.length - 1)) break;

                    sb.append(' ');
                }
            sb.append("\n");
        }

        return sb.toString();
    }

    @Override
	public void filter(Reader is, Writer os) throws IOException {
        BufferedReader bfInputStream =
                (is instanceof BufferedReader) ? (BufferedReader) is : new BufferedReader(is);
        BufferedWriter bfOutputStream =
                (os instanceof BufferedWriter) ? (BufferedWriter) os : new BufferedWriter(os);

        String line;
        while ((line = bfInputStream.readLine()) != null) {
            // readLine returns null only at the end of the input, which ends this
            // loop.
            String[] tokens = line.split("\\s+");

            // A whitespace-only line has no tokens; it is written as an empty line.
            if (tokens.length == 0) {
                bfOutputStream.newLine();
                continue;
            }

            for (int i = 0;; i++) {
                bfOutputStream.append(map(tokens[i]));

                if (i == (tokens.length - 1)) break;

                bfOutputStream.append(' ');
            }
            bfOutputStream.newLine();
        }
        // Flushes but leaves both streams open for the caller.
        bfOutputStream.flush();
    }

    /**
     * Only map_ is cleared; prefixes from earlier loads or addPrefix calls stay in the tree.
     */
    public void loadMap(Reader is) throws IOException {
        map_.clear();

        BufferedReader bfr =
                (is instanceof BufferedReader) ? (BufferedReader) is : new BufferedReader(is);

        String line;
        // A line starting with whitespace splits into an empty first token, which shifts every
        // field one place to the right.
        while ((line = bfr.readLine()) != null) {

            /*
             * Each line is "value sep key1 key2 ... keyn": the second token is
             * ignored and every key is mapped to value in the hash table.
             * A line "value sep #prefix# prefix" instead stores prefix in the
             * prefix tree, so that every word starting with it maps to value.
             */

            String[] tokens = line.split("\\s+");

            // A blank line, a line without keys and a prefix line without its prefix add nothing.
            if (tokens.length < 3 || tokens.length < 4 && tokens[2].compareTo("#prefix#") == 0)
                continue;

            // Example: "CITY : paris london" maps paris and london to CITY, while "PRE : #prefix#
            // re more" stores only "re", ignoring later tokens.
            if (tokens[2].compareTo("#prefix#") == 0) {
                String backValue = tokens[0];
                String prefixes = tokens[3];

                addPrefix(prefixes, backValue);
            } else
                for (int j = 2; j < tokens.length; j++) {
                    String key = tokens[j];
                    String backValue = tokens[0];
                    add(key, backValue);
                }
        }
    }

    /**
     * Exact entries win; otherwise the tree is walked one character at a time, and the first node
     * with a value, which is the shortest stored prefix of key, decides the result.
     */
    public String map(String key) {
        String result = null;

        if (map_.containsKey(key))
            result = map_.get(key);
        else {
            int i = 0;
            int j;
            Node node = prefixTree_;

            while (i < key.length()) {
                // The value is checked before the next character is consumed, so a shorter prefix
                // beats a longer one: with "re" and "red" stored, "reds" gets the value of "re".
                if (node.to_ != null) {
                    result = node.to_;
                    break;
                }

                Node n = null;

                for (j = 0; j < node.arcs_.size(); j++) {
                    Arc a = node.arcs_.get(j);

                    if (a.ch_ == key.charAt(i)) {
                        n = a.node_;
                        break;
                    }
                }

                // No arc for this character, so key leaves the tree here and no prefix value
                // applies.
                if (n == null) break;

                i = i + 1;
                node = n;
            }

            // Covers a stored prefix equal to the whole key, whose node is reached only as the
            // loop ends. Example: with "re" stored, map("re") walks two arcs, exits with i == 2
            // and takes the value here; map("r") ends on a node without a value and returns "r".
            if (i == key.length() && node.to_ != null) result = node.to_;
        }

        // Unmapped words come back unchanged.
        return (result == null) ? key : result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // elemN counts exact-word entries only, not prefixes.
        sb.append("<WordMapFilter elemN=\"").append(map_.size()).append("\">\n");

        sb.append("<StaticWordMap>\n").append(map_.toString()).append("\n</StaticWordMap>\n");

        sb.append("<PrefixTree>\n");

        prefixTreeToString(sb, prefixTree_, "");

        sb.append("</PrefixTree>\n");
        sb.append("</WordMapFilter>");

        return sb.toString();
    }
}
