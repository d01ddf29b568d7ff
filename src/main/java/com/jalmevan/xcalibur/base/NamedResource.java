package com.jalmevan.xcalibur.base;

/**
 * An object that takes the name of the resource it was built from (the resourceName attribute of
 * its XML element).
 */
public interface NamedResource {
    void setResourceName(String name);
}
