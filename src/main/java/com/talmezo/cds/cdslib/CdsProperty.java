package com.talmezo.cds.cdslib;

import com.jalmevan.xcalibur.itf.RefObject;

/**
 * A named, typed value of a CDS object, e.g. a preference of a user account or a setting of an
 * author.
 */
public class CdsProperty extends RefObject {
  /**
   * The type of a property, as getType gives it; the int values cross the native boundary, so they
   * must not be renumbered.
   */
  public enum CdsPropertyTypes {
    /**
     * getType returns these numbers, so compare them with intValue(), not ordinal(); only the int
     * values are fixed.
     */
    STRING(0),
    INT(1),
    BOOL(2),
    OBJECT(3);
    CdsPropertyTypes(int value) { value_ = value; }
    /**
     * Returns the number given to the constructor, which is the value getType reports for this
     * type.
     */
    public int intValue() { return value_; }
    private final int value_;
  }
  public static native long CdsProperty_();
  protected CdsProperty(long nativeHandle) {
    super(nativeHandle);
  }
  /**
   * An empty string property.
   */
  public CdsProperty() {
    super(CdsProperty_());
  }
  public native String getName();
  public native void setName(String name);
  /**
   * One of the int values of CdsPropertyTypes.
   */
  public native int getType();
  public native String getValue();
  public native void setValue(String value);
  /**
   * The value as an object; for an OBJECT property the ObjectId it refers to.
   */
  public native Object getObjectValue();
}
