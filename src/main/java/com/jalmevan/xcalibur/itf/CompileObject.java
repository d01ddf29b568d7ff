/*
 * Describes one Java value crossing the JNI boundary and emits the C++ snippets that handle it.
 * These are a local declaration (initVar), conversion from the JNI argument (getVar), use as a C++
 * argument (valueOf), release (freeVar), and conversion of a C++ result into the JNI return
 * variable (returnInit, returnValue). Each choice is driven by the JNI type from jniType and by
 * whether the class derives from the DllObject or RefObject classes that Compile supplies.
 * CompileMethod uses the parameter snippets for its parameters and the return ones for its return
 * type.
 */
package com.jalmevan.xcalibur.itf;

import java.io.PrintWriter;

/**
 * An object which can be passed to the JavaItf C++ class.
 */
public class CompileObject {
  Class   class_;
  String  className_;
  /**
   * Package prefix with its trailing dot, e.g. "java.lang." for java.lang.String, whose className_
   * becomes "String"; empty for primitives.
   */
  String  packageName_;
  String  name_;

  public CompileObject( Class FClass, String name) {
    class_ = FClass;
    className_ = class_.getName();
    packageName_ = "";
    name_ = name;

    // strip off packages
    if ( className_.lastIndexOf('.') > -1)
      packageName_ = className_.substring(0, className_.lastIndexOf('.')+1);
    if ( className_.lastIndexOf('.') > -1)
      className_ = className_.substring( className_.lastIndexOf('.')+1);
  }

  // return type name of a java field in jni convention
  public static String jniPrimitiveType( Class class_) {
    // Gives the capitalized primitive name used in JNI function names, with "Array" appended for
    // arrays: int gives "Int", int[] gives "IntArray", and non-primitive types give "" or "Array".
    Class componentType;
    if ( class_.isArray()) {
      componentType = class_.getComponentType();
    } else {
      componentType = class_;
    }
    String name = componentType.getName();
    String ret=""; 
    if ( name.equals( "boolean"))
      ret="Boolean";
    else if ( name.equals("byte"))
      ret="Byte";
    else if ( name.equals("char"))
      ret="Char";
    else if ( name.equals("short"))
      ret="Short";
    else if ( name.equals("int"))
      ret="Int";
    else if ( name.equals("long"))
      ret="Long";
    else if ( name.equals("float"))
      ret="Float";
    else if ( name.equals("double"))
      ret="Double";
    else 
      ret = "";

    if ( class_.isArray()) ret = ret + "Array";

    return ret;
  }

  // return the "signature" of this component in JNI syntax
  public static String jniSignature( Class class_) {
    // Primitives map to their one-letter codes, void to "void", and classes to "L" +
    // slash-separated name + ";". Arrays get one leading '[', e.g. String[] gives
    // "[Ljava/lang/String;".
    Class componentType;
    if ( class_.isArray()) {
      componentType = class_.getComponentType();
    } else {
      componentType = class_;
    }
    String name = componentType.getName();
    String ret=""; 
    if ( name.equals( "boolean"))
      ret="Z";
    else if ( name.equals("byte"))
      ret="B";
    else if ( name.equals("char"))
      ret="C";
    else if ( name.equals("short"))
      ret="S";
    else if ( name.equals("int"))
      ret="I";
    else if ( name.equals("long"))
      ret="J";
    else if ( name.equals("float"))
      ret="F";
    else if ( name.equals("double"))
      ret="D";
    else if ( name.equals("void"))
      ret="void";
    else
      ret = "L"+ componentType.getName().replace('.','/') + ";";

    if ( class_.isArray()) ret = "["+ret;

    return ret;
  }
  
  // return the type name of a java field in jni convention
  public static String jniType( Class class_) {
    // String maps to jstring and other objects to jobject; arrays append "Array", so int[] gives
    // jintArray and String[] gives jobjectArray.
    Class componentType;
    if ( class_.isArray()) {
      componentType = class_.getComponentType();
    } else {
      componentType = class_;
    }
    String name = componentType.getName();
    String ret=""; 
    if ( name.equals( "boolean"))
      ret="jboolean";
    else if ( name.equals("byte"))
      ret="jbyte";
    else if ( name.equals("char"))
      ret="jchar";
    else if ( name.equals("short"))
      ret="jshort";
    else if ( name.equals("int"))
      ret="jint";
    else if ( name.equals("long"))
      ret="jlong";
    else if ( name.equals("float"))
      ret="jfloat";
    else if ( name.equals("double"))
      ret="jdouble";
    else if ( name.equals("java.lang.String") && !class_.isArray()) 
      ret="jstring";
    else if ( name.equals("java.lang.String") && class_.isArray()) 
      ret="jobject";
    else if ( name.equals("void"))
      ret="void";
    else
      ret = "jobject";

    if ( class_.isArray()) ret = ret + "Array";

    return ret;
  }

  /**
   * Emits nothing for plain values.
   */
  public void freeVar( PrintWriter out, String localName) {
  }

  public String getClassName() { return className_; }

  public Class  getClassObject() { return class_; }

  public String getJNISignature() { return jniSignature(class_); }

  public String getJNIType() { return jniType(class_); }

  public String getName() { return name_; }
  
  /**
   * Primitives are copied, strings are built from getStringUTFChars, DllObject classes are cast
   * from itf->objPtr, and RefObject classes go through throwingDynamicCast into a Ref. Any other
   * class stops generation with an Error. String and RefObject locals are declared here, not in
   * initVar.
   */
  public void getVar( PrintWriter out, String jniName, String localName) {
    if ( isPrimitive())
      out.println("  "+localName+" = "+jniName+";");
    else if ( jniType(class_).equals("jstring"))
      out.println("  String "+localName
             +"( itf->getStringUTFChars( "
             +jniName+"));");
    else if ( isDllObject()) { 
      String javaSubClass = class_.getName().replace('.', '/');
      out.println("  "+localName
             +" = ( RefPObject<"+className_+">*)itf->objPtr( "
             +jniName+");");
    }
    else if ( isRefObject()) { 
      String javaSubClass = class_.getName().replace('.', '/');
      out.println("  Ref<"+className_+"> "+localName
             +"(throwingDynamicCast<"+className_+">((RefObject*)itf->objPtr( "
             +jniName+")));");
    }
    else throw new Error("class "+className_
                                + " cannot be marshalled between C++ and Java");
  }

  /**
   * Declares primitive locals and a zeroed RefPObject pointer for DllObject classes; strings and
   * other classes emit nothing here because getVar declares them itself.
   */
  public void initVar( PrintWriter out, String localName) {
    if ( isPrimitive()) {
      String jtype = getJNIType();
      out.println("  "+jtype+" "+localName+";");
    }
    else if ( jniType(class_).equals("jstring")) {
    }
    else if ( !isDllObject()) {
    }
    else {
      out.println("  RefPObject<"+className_+">* "+localName+" = 0;");
    }
  }

  public boolean isArray() { return class_.isArray(); }

  public boolean isDllObject() { 
    try {
      return Compile.getDllObjectClass().isAssignableFrom(class_);
    } catch (ClassNotFoundException e) { 
      System.err.println( "ERROR: com.jalmevan.xcalibur.itf.DllObject not found."); 
      return false; 
    }
  }

  public boolean isPrimitive() { 
    return class_.isPrimitive();
  }

  public boolean isRefObject() { 
    try {
      return Compile.getRefObjectClass().isAssignableFrom(class_);
    } catch (ClassNotFoundException e) { 
      System.err.println( "ERROR: com.jalmevan.xcalibur.itf.RefObject not found."); 
      return false; 
    }
  }

  public boolean isString() { 
    return jniType(class_).equals("jstring");
  }

  public boolean isVoid() {
    return jniType(class_).equals("void");
  }

  /**
   * Void types declare nothing; every other return variable starts at 0, which the generated
   * function returns after a caught exception.
   */
  public void returnInit( PrintWriter out) {
    if ( !isVoid()) 
    out.println("  "+jniType(class_)+" "+name_+" = 0;");
  }

  /**
   * void is primitive in Java, so it takes the first branch and emits the bare call statement,
   * e.g. "obj_p->run();", while other primitives assign the call to the return variable. A
   * DllObject result is copied into a new heap object wrapped in a RefPObject and passed, with its
   * slash-separated class name, to newDllObject. RefObject and interface results go to
   * jniRefObject; anything else writes an error marker line into the output.
   */
  public void returnValue( PrintWriter out, String value) {
    String line="";
    if ( isPrimitive())
      line =  (isVoid() ? "" : "  "+name_ + " = ") + value + ";";
    else if ( jniType(class_).equals("jstring"))
      line = "  "+name_ + " = itf->newStringObject( " + value + ");";
    else if ( isDllObject()) {
      out.println("  RefPObject<"+className_+">* "+name_+"_ = ");
      out.println("    new RefPObject<"+className_+">( ");
      out.println("    new "+ className_+"("+className_+"("+value+")));");
      out.println("  "+name_ + " = itf->newDllObject( ");
      String javaSubClass = class_.getName().replace('.', '/');
      out.println("    \""+javaSubClass +"\", ");
      line="    "+ name_+"_);";
    } else if ( isRefObject()) {
      line = "  "+name_ + " = jniRefObject( itf, "+value+", \""
        + class_.getName().replace('.', '/')
        +"\");";
    } else if ( getClassObject().isInterface()) {
      line = "  "+name_ + " = jniRefObject( itf, "+value+", \""
        + class_.getName().replace('.', '/')
        +"\"); // C++ should return a sub class that impls this interface";
    } else {
      line = "@error: array elem type cannot be returned";
    }

    out.println(line);
  }

  /*
   * Eg v->value
   */ 
  public String valueOf( String name) {
    // Wraps the converted local for use as a C++ argument: int gives "((Int)(obj0_))", boolean
    // gives a ternary to true or false, and a DllObject gives the object behind its RefPObject via
    // operator*(). Strings, RefObjects and jchar, jfloat and jdouble values pass through
    // unchanged.
    String var="";

    if ( jniType(class_).equals("jstring"))
      var += name;
    else if ( jniType(class_).equals("jboolean"))
      var += "(("+name+") ? true : false)";
    else if ( jniType(class_).equals("jbyte"))
      var += "(Byte)("+name+")";
    else if ( jniType(class_).equals("jint"))
      var += "((Int)("+name+"))";
    else if ( jniType(class_).equals("jshort"))
      var += "((Short)("+name+"))";
    else if ( jniType(class_).equals("jlong"))
      var += "((Long)("+name+"))";
    else if ( isDllObject())
      var += name + "->operator*()";
    else if ( isRefObject())
      var += name ;
    else 
      var += name ;

    return var;
  }
}
