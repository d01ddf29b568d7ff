/*
 * Holds a descriptor's positional argument descriptors in insertion order and gives each one's
 * descriptor or object by index; object reads and writes go to the argument descriptors
 * themselves.
 */
package com.jalmevan.xcalibur.xml;

import java.io.Serializable;
import java.util.Vector;

/**
 * The positional arguments of a descriptor (its &lt;args&gt; element): each is a descriptor whose
 * object is passed, in order, to the owner's buildObject.
 */
public class Args implements Node, Serializable {
    private final Vector<Descriptor> args_ = new Vector<Descriptor>();
    private final Node parent_;

    public Args(Node parent) {
        parent_ = parent;
    }

    public void appendChild(Descriptor arg) {
        args_.addElement(arg);
    }

    /**
     * An index outside 0 to getSize() minus one throws ArrayIndexOutOfBoundsException from
     * Vector.elementAt.
     */
    public Descriptor getArg(int i) {
        return args_.elementAt(i);
    }

    public Object getArgObject(int i) throws Throwable {
        return getArg(i).getObject(false);
    }

    /**
     * Returns a new array, so changing it leaves this list unchanged.
     */
    public Descriptor[] getArgs() {
        return args_.toArray(new Descriptor[0]);
    }

    @Override
    public Node getParentNode() {
        return parent_;
    }

    public int getSize() {
        return args_.size();
    }

    public void setArgObject(int i, Object arg) throws Throwable {
        getArg(i).setObject(arg);
    }

    /**
     * Renders the argument descriptors one per line between args start and end tags.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("<args>\n");

        for (Descriptor d : args_)
            s.append(d).append('\n');
        return s.append("</args>").toString();
    }
}
