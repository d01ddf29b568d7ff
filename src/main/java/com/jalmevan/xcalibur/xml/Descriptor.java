/*
 * Describes one element of an XML-like object tree and builds the Java object it stands for. A
 * subclass supplies public buildObject overloads. getObject calls invoke, which builds the object
 * of each child in args_ and appends the recompile flag. invoke then uses findMethod to pick, by
 * reflection, the overload whose parameters fit those runtime types, coercing arrays on the way.
 * Attribute getters parse typed values from attribs_ and remove each name they read from
 * unusedAttribNames_, so attributes never read during a build are logged afterwards. Parent links
 * and the Document let a descriptor find enclosing typed descriptors and objects referenced by id.
 */
package com.jalmevan.xcalibur.xml;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.NamedResource;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Descriptor implements Node, Serializable {
    protected String id_ = null;
    protected String name_ = null;
    protected Attributes attribs_ = null;
    /**
     * Attribute names not yet read by a getter during the current build. getObject refills it with
     * every name except class, id and name, and each getAttribute call removes its key.
     */
    private HashSet unusedAttribNames_ = new HashSet();
    protected Args args_ = null;
    protected Vector nodes_ = null;
    /**
     * Type loaded from the class attribute in the constructor; it stays null if the attribute is
     * absent or the class cannot be loaded.
     */
    protected Class clazz_ = null;
    /**
     * Object read by hasObject and getType; being transient, it is not written when the descriptor
     * is serialized.
     */
    protected transient java.lang.Object object_ = null;
    protected Node parent_;
    protected Document doc_;

    /**
     * Only array parameters need work: the argument's elements are copied into a new array of the
     * parameter's component type, so an Object[] holding Strings becomes a String[] that
     * Method.invoke accepts. Any other parameter type, and a null argument, passes the argument
     * through unchanged.
     */
    private static Object coerceTo_(Class parameterType, Class argumentType, Object argument) {
        Object result = null;

        if (parameterType.isArray() && argument != null) {
            Object[] a = (Object[]) argument;
            Object[] a2 = (Object[]) java.lang.reflect.Array.newInstance(parameterType.getComponentType(), a.length);

            for (int i = 0; i != a2.length; i++)
                java.lang.reflect.Array.set(a2, i, a[i]);
            result = a2;
        } else
            result = argument;
        return result;
    }

    /* returns the best overload of the given method with given parameter types assuming that the given argument has exactly the types given in @param argumentTypes.
    The given Argument must be assignable to the returned overload, or else this method throws an exception
    @param clazz class containing the method to look for
    @param methodName method to look for and retrieve
    @param argumentTypes array of type of argument type
    @param argument argument to use as a framework for the resulting method parameter. Usually passed in for coercion reasons after the corresponding method was resolved
    */
    private final MethodParamTuple findMethod(final Class clazz
            , final String methodName, final Class[] argumentTypes, final Object[] argument) throws NoSuchMethodException, SecurityException {
        // getMethods lists public methods only, inherited ones included, so a buildObject overload
        // must be public to be found.
        final Method[] all = clazz.getMethods();
        final int nall = all.length;
        final int aArgumentTypeLen = argumentTypes.length;
        final Vector matchVector = new Vector();
        int bestDistance = Integer.MAX_VALUE;
        boolean matchFound = false;

        for (int i = 0; i < nall; i++) {
            if (all[i].getName().equals(methodName)) {
                final Class[] aParameterTypes = all[i].getParameterTypes();
                final int aParameterLen = aParameterTypes.length;

                // An overload can only fit if it has at least as many parameters as there are
                // arguments; extra parameters are skipped and later receive null.
                if (aParameterLen >= aArgumentTypeLen) {
                    int a = 0, p, d;

                    // Greedy walk: each parameter either takes the next argument when it is
                    // assignable or is skipped. Example: parameters (Foo, Bar, boolean) against
                    // arguments (Foo, boolean) consume Foo, skip Bar, then consume boolean, ending
                    // with p = 3 and a = 2.
                    for (p = 0; p < aParameterTypes.length; p++) {
                        // Once all arguments are consumed, a parameter left after that has no
                        // argument to read, and the overload does not match.
                        if (a >= aArgumentTypeLen)
                            break;

                        Class aParameterType = aParameterTypes[p];
                        Class aArgumentType = argumentTypes[a];

                        if (isAssignableFrom_(aParameterType, aArgumentType, argument[a]))
                            a++;
                    }

                    // A match needs every parameter walked and every argument consumed. The
                    // distance is the number of skipped parameters, 1 in the example above.
                    if (p == aParameterLen && a == aArgumentTypeLen) {
                        d = aParameterLen - aArgumentTypeLen;

                        // Keeps only the overloads with the smallest distance seen so far: a
                        // strictly smaller one discards earlier candidates, and an equal one is
                        // added beside them.
                        if (d <= bestDistance) {
                            if (d < bestDistance) {
                                matchVector.clear();
                                bestDistance = d;
                            }
                            matchVector.add(all[i]);
                        }
                    }
                }
                // Set for any overload with this name, fitting or not, so the next error fires
                // only when the name is absent from the class.
                matchFound = true;
            }
        }

        if (!matchFound) {
            System.err.println("\nerror: " + clazz.getName() + " has no method called " + methodName + ".");
            throw new NoSuchMethodException();
        }

        // No overload fits, so the argument types and every overload's parameter list are printed
        // before throwing.
        if (matchVector.isEmpty()) {
            System.err.println("\nerror: cannot coerce given parameter tuple(\n" + typeTuple2string(argumentTypes) + ")\nfor a call to one of method " + clazz.getName() + "." + methodName + "'s overloads, which are:");

            for (int i = 0; i < nall; i++) {
                if (all[i].getName().equals(methodName))
                    System.err.println(" " + methodName + "(\n" + typeTuple2string(all[i].getParameterTypes()) + ")");
            }
            throw new NoSuchMethodException();

        } else if (matchVector.size() > 1) {
            System.err.println("\nerror: ambiguous type coercion for calling " + clazz.getName() + "." + methodName);
            System.err.println("(\n" + typeTuple2string(argumentTypes) + ")\n");
            System.err.println("These are the matches:");

            for (int i = 0; i < matchVector.size(); i++)
                System.err.println("  " + methodName + "(\n" + typeTuple2string(((Method) matchVector.elementAt(i)).getParameterTypes()) + ")\n");
            throw new NoSuchMethodException();

        } else {
            int np;
            Method bestMethod = (Method) matchVector.elementAt(0);
            Class[] bestParameterTypes = bestMethod.getParameterTypes();

            // With skipped parameters, a new parameter array is built by repeating the same greedy
            // walk, which lands on the same assignments as the match check and leaves null in each
            // skipped slot.
            if (bestDistance > 0) {
                np = bestParameterTypes.length;
                Object[] aParam = new Object[np];

                for (int a = 0, p = 0; p < np; p++) {
                    Class aParameterType = bestParameterTypes[p];
                    Class aArgumentType = argumentTypes[a];

                    if (isAssignableFrom_(aParameterType, aArgumentType, argument[a])) {
                        aParam[p] = coerceTo_(aParameterType, aArgumentType, argument[a]);
                        a++;
                    } else
                        aParam[p] = null;
                }

                return new MethodParamTuple(bestMethod, aParam);

            } else {
                // With no skipped parameters, the arguments line up one to one, so they are
                // coerced in place in the caller's array and that same array is passed on.
                for (int a = 0; a != argumentTypes.length; a++)
                    argument[a] = coerceTo_(bestParameterTypes[a], argumentTypes[a], argument[a]);

                return new MethodParamTuple(bestMethod, argument);
            }
        }
    }

    /**
     * Example: String[].class gives "java.lang.String[]", while non-array classes give their plain
     * getName().
     */
    private static String getDemangledClassName(final Class c) {
        if (!c.isArray())
            return c.getName();
        else
            return c.getComponentType().getName() + "[]";
    }

    /**
     * A null argument type fits any non-primitive parameter. A non-array type uses
     * Class.isAssignableFrom, so an Integer does not fit an int parameter, while boolean.class
     * fits boolean.class, which is how the trailing recompile flag matches. An array argument fits
     * an array parameter when every non-null element is an instance of the component type, so an
     * Object[] holding only Strings fits String[].
     */
    private static boolean isAssignableFrom_(Class parameterType, Class argumentType, Object argument) {
        boolean result = false;

        if (argumentType == null)
            result = !parameterType.isPrimitive();
        else if (!argumentType.isArray())
            result = parameterType.isAssignableFrom(argumentType);
        else {
            if (parameterType.isArray()) {
                final Class aComponentType = parameterType.getComponentType();
                Object[] a = (Object[]) argument;

                result = true;

                for (int i = 0; i != a.length; i++) {
                    Object o = a[i];

                    if (o != null) {
                        if (!aComponentType.isAssignableFrom(o.getClass())) {
                            result = false;
                            break;
                        }
                    }
                }
            } else
                result = false;
        }
        return result;
    }

    /**
     * Formats a list of types for error messages, one indented type name per line.
     */
    private static String typeTuple2string(Class[] aTypeArray) {
        final StringBuffer b = new StringBuffer();

        for (int i = 0; i < aTypeArray.length; i++) {
            final Class c = aTypeArray[i];

            b.append("  ");
            b.append(getDemangledClassName(c));
            if (i < aTypeArray.length)
                b.append(" ,");
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * Works like typeTuple2string but takes values, printing each value's runtime class, or null.
     */
    private static String valueTuple2string(Object[] anArgumentArray) {
        final StringBuffer b = new StringBuffer();

        for (int i = 0; i < anArgumentArray.length; i++) {
            b.append("  ");

            final Object o = anArgumentArray[i];
            final Class c = (o == null) ? null : o.getClass();

            b.append((c == null) ? "null" : getDemangledClassName(c));
            if (i < anArgumentArray.length)
                b.append(" ,");
            b.append("\n");
        }
        return b.toString();
    }

    /**
     * attribs must be non-null, since the class attribute is read from it at once. Any failure to
     * load that class is swallowed, leaving clazz_ null so getType falls back to the class of the
     * object in object_.
     */
    public Descriptor(String name, Attributes attribs, Node parent, Document doc) {
        name_ = name;
        parent_ = parent;
        attribs_ = attribs;
        doc_ = doc;

        String className = attribs.get("class");

        if (className != null) {
            try {
                clazz_ = Class.forName(className);
            } catch (Throwable e) {
            }
        }
        nodes_ = new Vector();
    }

    /**
     * args_ must have been set through setArgs first.
     */
    public void addArgument(Descriptor node_) {
        args_.appendChild(node_);
    }

    public Node appendChild(Node newChild) {
        nodes_.addElement(newChild);
        return newChild;
    }

    /**
     * When recompile is set, the child descriptor is removed from this node's children after its
     * object is built. The parent argument is not read here.
     */
    public Object buildDescriptor(Descriptor node, Object parent, boolean recompile)
            throws Throwable {
        Object child = node.getObject(recompile);

        if (recompile)
            removeChild(node);
        return child;
    }

    /**
     * Dispatches on the node kind: Text yields null, Property yields its object, and anything else
     * is cast to Descriptor, so any other Node type throws ClassCastException.
     */
    public final Object buildNode(Node child, Object parent, boolean recompile)
            throws Throwable {
        Object node = null;

        if (child instanceof Text)
            node = buildText((Text) child, parent, recompile);
        else if (child instanceof Property)
            node = buildProperty((Property) child, parent, recompile);
        else
            node = buildDescriptor((Descriptor) child, parent, recompile);
        return node;
    }

    /**
     * Builds each child in list order; the built objects are discarded here.
     */
    public void buildNodes(Object parent, boolean recompile) throws Throwable {
        NodeList nodes = getChildNodes();
        int size = nodes.getLength();

        for (int i = 0; i < size; i++)
            buildNode(nodes.item(i), parent, recompile);
    }

    public Object buildProperty(Property node, Object parent, boolean recompile)
            throws Throwable {
        return node.getObject(recompile);
    }

    public Object buildText(Text n, Object parent, boolean recompile)
            throws Throwable {
        return null;
    }

    public Object getArgObject(int i) throws Throwable {
        return args_.getArgObject(i);
    }

    /**
     * Returns null when no Args were set.
     */
    public Descriptor[] getArgs() {
        if (args_ == null)
            return null;
        else
            return args_.getArgs();
    }

    /**
     * Reading an attribute removes it from the unused set whether or not it exists, so it is not
     * reported after the build.
     */
    public String getAttribute(String key) {
        unusedAttribNames_.remove(key);
        return attribs_.getProperty(key);
    }

    public String getAttribute(String key, String defaultValue) {
        unusedAttribNames_.remove(key);

        String a = attribs_.getProperty(key);

        return (a == null) ? defaultValue : a;
    }

    /**
     * A missing mandatory attribute throws NoSuchElementException; a missing optional one returns
     * null.
     */
    public String getAttribute(String key, boolean mandatory)
            throws NoSuchElementException {
        String a = getAttribute(key);

        if ((a == null) && mandatory)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        return a;
    }

    /**
     * Only the first character matters: a value starting with t, T or 1 is true and any other
     * present value is false, so "yes", "false" and "" all give false. Without the attribute,
     * defaultVal is returned.
     */
    public boolean getBooleanAttribute(String key, boolean defaultVal) {
        String s = getAttribute(key);
        boolean result = defaultVal;

        if (s != null)
            if (s.startsWith("t") || s.startsWith("T") || s.startsWith("1"))
                result = true;
            else
                result = false;
        return result;
    }

    /**
     * The reload flag is handed to NodeList's iterator unchanged.
     */
    public <T extends Node> Iterator<T> getChildNodeIterator(Class<T> type, boolean reload) {
        final NodeList nodes = new NodeList(nodes_);

        return nodes.iterator(type, reload);
    }

    public NodeList getChildNodes() {
        return new NodeList(nodes_);
    }

    /**
     * Searches ancestors only, starting at the parent, for the nearest descriptor whose type is
     * the given class or a subtype, and throws InstantiationException if there is none.
     */
    public Descriptor getDescriptor(Class type) throws Throwable {
        Node n = getParentNode();

        while (n != null) {
            if (n instanceof Descriptor) {
                Descriptor descriptor = (Descriptor) n;
                Class clazzType = descriptor.getType();

                if ((clazzType != null) && (type.isAssignableFrom(clazzType)))
                    return descriptor;
            }
            n = n.getParentNode();
        }
        throw new InstantiationException("No Descriptor of type '" + type.getName() + "' found.");
    }

    public Document getDocument() {
        return doc_;
    }

    /**
     * A missing key gives defaultVal, but a present, malformed value throws NumberFormatException
     * rather than falling back.
     */
    public double getDoubleAttribute(String key, double defaultVal) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            return defaultVal;
        return Double.valueOf(s).doubleValue();
    }

    public float[] getFloatArrayAttribute(String key) throws NoSuchElementException, NumberFormatException {
        return getFloatArrayAttribute(key, false);
    }

    /**
     * Splits on spaces, tabs, newlines and commas; for example "1, 2.5 3" gives {1.0, 2.5, 3.0},
     * and a value holding only separators gives an empty array.
     */
    public float[] getFloatArrayAttribute(String key, boolean mandatory) throws NoSuchElementException, NumberFormatException {
        String s = getAttribute(key);

        if ((s == null) && mandatory)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        if (s == null)
            return null;

        StringTokenizer st = new StringTokenizer(s, " \t\n,");
        int count = st.countTokens();
        float[] result = new float[count];

        for (int i = 0; st.hasMoreTokens(); i++)
            result[i] = Float.valueOf(st.nextToken()).floatValue();
        return result;
    }

    /**
     * Unlike the two-argument form, a missing key throws instead of returning a default.
     */
    public float getFloatAttribute(String key) throws NumberFormatException,
                                                      NoSuchElementException {
        String s = getAttribute(key);

        if (s == null)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        return Float.valueOf(s).floatValue();
    }

    public float getFloatAttribute(String key, float defaultVal) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            return defaultVal;
        return Float.valueOf(s).floatValue();
    }

    /**
     * Semicolons also count as separators, so "1;2, 3" gives {1, 2, 3}. Returns null when the
     * attribute is absent.
     */
    public int[] getIntArrayAttribute(String key) {
        String av = getAttribute(key);

        if (av == null)
            return null;

        StringTokenizer st = new StringTokenizer(av, " \t\n,;");
        int[] result = new int[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); i++)
            result[i] = Integer.parseInt(st.nextToken());
        return result;
    }

    /**
     * A missing key throws NoSuchElementException, an unchecked exception not listed in the throws
     * clause.
     */
    public int getIntAttribute(String key) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        return Integer.valueOf(s).intValue();
    }

    public int getIntAttribute(String key, int defaultVal) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            return defaultVal;
        return Integer.valueOf(s).intValue();
    }

    /**
     * Uses the same separators as getIntArrayAttribute, with each token parsed by Long.parseLong.
     */
    public long[] getLongArrayAttribute(String key) {
        String av = getAttribute(key);

        if (av == null)
            return null;

        StringTokenizer st = new StringTokenizer(av, " \t\n,;");
        long[] result = new long[st.countTokens()];

        for (int i = 0; st.hasMoreTokens(); i++)
            result[i] = Long.parseLong(st.nextToken());
        return result;
    }

    public long getLongAttribute(String key) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        return Long.valueOf(s).longValue();
    }

    public long getLongAttribute(String key, long defaultVal) throws NumberFormatException {
        String s = getAttribute(key);

        if (s == null)
            return defaultVal;
        return Long.valueOf(s).longValue();
    }

    public String getName() {
        return name_;
    }

    /**
     * Unlike getDescriptor, the search starts at this descriptor itself before climbing parents.
     * The first descriptor whose type fits is built, and a null object from it is an error rather
     * than a reason to keep climbing.
     */
    public java.lang.Object getObject(Class type, boolean recompile)
            throws Throwable {
        Node n = this;

        while (n != null) {
            if (n instanceof Descriptor) {
                Descriptor descriptor = (Descriptor) n;
                Class clazzType = descriptor.getType();

                if ((clazzType != null) && (type.isAssignableFrom(clazzType))) {
                    Object o = descriptor.getObject(recompile);

                    if (o == null)
                        throw new InstantiationException("No value of type '" + type.getName() + "' found.");
                    return o;
                }
            }
            n = n.getParentNode();
        }
        throw new InstantiationException("No Descriptor of type '" + type.getName() + "' found.");
    }

    /**
     * Builds only when object_ is empty; otherwise object_ is returned as it is. The built object
     * is returned without being stored in object_ here, so hasObject stays false until setObject
     * is called.
     */
    public Object getObject(boolean recompile) throws Throwable {
        if (!hasObject()) {
            // Refilled before each build so the tracking covers only this build's getAttribute
            // calls. The names class, id and name are never reported as unused.
            unusedAttribNames_ = new HashSet();

            if (attribs_ != null) {
                Enumeration attribNames = attribs_.propertyNames();
                while (attribNames.hasMoreElements())
                    unusedAttribNames_.add(attribNames.nextElement());
                unusedAttribNames_.remove("class");
                unusedAttribNames_.remove("id");
                unusedAttribNames_.remove("name");
            }
            // Calls the subclass's buildObject overload with the argument objects plus the
            // recompile flag; a null result skips the remaining checks and logging.
            Object o = invoke("buildObject", recompile);
            if (o == null)
                return null;
            // Reading resourceName here also removes it from the unused set before the report
            // below.
            String resourceName = getAttribute("resourceName");
            if(resourceName != null) {
                if(! NamedResource.class.isInstance(o)) {
                    throw new Exception("Unexpected attribute resourceName="+resourceName+" (is not of type NamedResource)");
                }
                ((NamedResource)o).setResourceName(resourceName);
            }
            // Names still in the set were never read by buildObject or the lines above, and they
            // are written to the error log without failing the build.
            if(unusedAttribNames_.size()>0) {
                Log.getErr().write("unused attributes in object name="+name_+" : "+unusedAttribNames_.toString()+"\n");
            }
            // The built object must be an instance of the type from the class attribute when that
            // class was loaded.
            if (!getType().isInstance(o))
                throw new ClassCastException(getClass().getName() + ":: getObject build " + o.getClass().getName());
            return o;

        } else
            return object_;
    }

    public Node getParentNode() {
        return parent_;
    }

    public String[] getStringArrayAttribute(String key) throws NoSuchElementException, NumberFormatException {
        return getStringArrayAttribute(key, false);
    }

    /**
     * Splits on spaces, tabs, newlines and commas, so "a, b c" gives {"a", "b", "c"}, with each
     * token kept as a string.
     */
    public String[] getStringArrayAttribute(String key, boolean mandatory) throws NoSuchElementException, NumberFormatException {
        String s = getAttribute(key);

        if ((s == null) && mandatory)
            throw new NoSuchElementException(getClass().getName() + ":: Attribute '" + key + "' missing.");
        if (s == null)
            return null;

        StringTokenizer st = new StringTokenizer(s, " \t\n,");
        int count = st.countTokens();
        String[] result = new String[count];

        for (int i = 0; st.hasMoreTokens(); i++)
            result[i] = st.nextToken();
        return result;
    }

    /**
     * Prefers the declared class from the class attribute, then the runtime class of object_, and
     * otherwise returns null.
     */
    public Class getType() {
        if (clazz_ != null)
            return clazz_;
        else if (object_ != null)
            return object_.getClass();
        else
            return null;
    }

    public boolean hasObject() {
        return (object_ != null);
    }

    public String href2fileName(String relativePath) {
        return getDocument().href2fileName(relativePath);
    }

    /**
     * Each argument's type is the runtime class of its built object. When that object is null, the
     * child's getType() is used instead, and if that is also null, isAssignableFrom_ lets it fit
     * any non-primitive parameter.
     */
    protected java.lang.Object invoke(String methodName, boolean recompile)
            throws Throwable {
        int n = 0;

        if (args_ != null)
            n = args_.getSize();

        // One extra slot holds the recompile flag. Because the last argument is always consumed by
        // the last parameter, every usable buildObject overload must end with a primitive boolean
        // parameter.
        Class argumentTypes[] = new Class[n + 1];
        Object[] parameters = new Object[n + 1];
        int i;

        for (i = 0; i < n; i++) {
            Descriptor node = args_.getArg(i);
            Object child = node.getObject(recompile);

            parameters[i] = child;

            if (child != null)
                argumentTypes[i] = child.getClass();
            else
                argumentTypes[i] = node.getType();
        }

        argumentTypes[i] = boolean.class;
        parameters[i] = new Boolean(recompile);

        // Lookup uses getClass(), so a plain Descriptor has no buildObject to find and is rejected
        // before the search.
        if (getClass() == Descriptor.class)
            throw new Exception("class '" + getName() + "' does not have a valid Descriptor.");
        MethodParamTuple method = findMethod(getClass(), methodName, argumentTypes, parameters);

        try {
            return method.method.invoke(this, method.params);
        } catch (InvocationTargetException e) {
            System.err.println("\n\nInvocationTargetException occured on \n"
                    + toString() + "\nwhen calling " + getClass().getName() + "." + method.method.getName()
                    + "(\n" + valueTuple2string(method.params) + ")\n");
            e.printStackTrace();
            // After the call details and the stack trace are printed, the reflection wrapper is
            // dropped so callers see the exception thrown by the build method itself.
            throw e.getCause();

        } catch (Exception e) {
            System.err.println("\n\nexception occured on \n"
                    + toString() + "\nwhen calling " + getClass().getName() + "." + method.method.getName()
                    + "(\n" + valueTuple2string(method.params) + ")\n");
            throw e;
        }

    }

    /**
     * Clears objects depth-first: each Descriptor child is cleared first, then this node through
     * setObject(null), which passes the type check because null is always accepted.
     */
    void removeAllObjects() throws Throwable {
        NodeList nodes = getChildNodes();
        int size = nodes.getLength();

        for (int i = 0; i < size; i++)
            if (nodes.item(i) instanceof Descriptor)
                ((Descriptor) nodes.item(i)).removeAllObjects();
        setObject(null);
    }

    public Node removeChild(Node oldChild) {
        nodes_.removeElement(oldChild);
        return oldChild;
    }

    /**
     * Looks up the descriptor named by the idref attribute in the document and builds its object,
     * returning null when no idref is set. The referenced object is built before its type is
     * checked against referenceType.
     */
    public Object resolveRef(Class referenceType, boolean recompile) throws Throwable {
        String ref = getAttribute("idref");

        if (ref == null)
            return null;

        if (!doc_.hasName(ref))
            throw new InstantiationException("No node with reference id:" + ref + " defined in document");

        Descriptor d = doc_.forName(ref);
        Class clazz = d.getType();
        Object o = d.getObject(recompile);

        if (!referenceType.isAssignableFrom(clazz))
            throw new InstantiationException("ClassCastException for reference '" + ref + "'.");
        return o;
    }

    /**
     * Stores val.toString(), so val must be non-null.
     */
    public void set(String key, Object val) {
        setAttribute(key, val.toString());
    }

    public void setArgObject(int i, Object arg) throws Throwable {
        args_.setArgObject(i, arg);
    }

    public void setArgs(Args t) {
        args_ = t;
    }

    public void setAttribute(String key, String value) {
        attribs_.put(key, value);
    }

    /**
     * Null is always accepted. When clazz_ is null, getType() is the class of the object already
     * in object_, so a replacement must be an instance of that class; once object_ is null again,
     * any object is accepted.
     */
    public void setObject(Object obj) throws Throwable {
        if (obj != null)
            if ((getType()!=null) && (!getType().isInstance(obj)))
                throw new ClassCastException(getClass().getName() + ":: setObject Object is of type '"
                        + obj.getClass().getName() + "' expected '" + getType().getName() + "'");
        object_ = obj;
    }

    /**
     * Renders an XML-like form: "<name" followed by the attributes' own string form, then "/>"
     * when there are no args and no children. Otherwise it writes ">", the args, each child on its
     * own line, and a closing tag.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();

        s.append("<" + name_);
        s.append(attribs_);

        if ((args_ == null) && ((nodes_ == null) || (nodes_.size() < 1))) {
            s.append("/>");
        } else {
            s.append(">\n");

            if (args_ != null)
                s.append(args_.toString() + "\n");

            if (nodes_ != null)
                if (nodes_.size() > 0) {
                    for (int i = 0; i < nodes_.size(); i++) {
                        s.append(((Node) nodes_.elementAt(i)).toString());
                        s.append("\n");
                    }
                }
            s.append("</" + name_ + ">");
        }
        return s.toString();
    }
};
