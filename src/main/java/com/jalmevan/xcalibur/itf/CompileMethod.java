/*
 * Generates the C++ source of a JNI native function that bridges one Java method to a C++ class.
 * The constructor classifies the method and wraps each parameter and the return type in a
 * CompileObject or CompileArray. compile then emits guard macros, an extern "C" prototype and a
 * definition that declares locals (initVars), converts JNI arguments (getVars), unlocks the
 * interface, emits the call chosen by call(), releases parameters (freeVars) and returns. Caught
 * C++ exceptions are handed to the interface object's throwException.
 */
package com.jalmevan.xcalibur.itf;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A single method of a class
 */
public class CompileMethod {
  /**
   * Set when the name is the simple class name plus '_' (Foo_ in class Foo), so call() emits
   * object creation instead of a method call.
   */
  boolean    init_;
  /**
   * Makes getJNIName append the mangled parameter signatures so that same-named methods get
   * distinct symbols.
   */
  boolean    overload_;
  Method     method_;
  String     methodName_;
  Class      class_;
  String     className_;

  /**
   * Named obj0, obj1, and so on; the generated code uses each name for the JNI argument and the
   * name plus '_' for its converted local.
   */
  CompileObject[] param_; 
  CompileObject value_;

  public CompileMethod( Method method, boolean overload) {
    method_ = method;
    methodName_ = method_.getName();
    class_ = method_.getDeclaringClass();
    className_ = class_.getName();
    init_ = false;
    overload_ = overload;

    // strip off packages
    if ( className_.lastIndexOf('.') > -1)
      className_ = className_.substring( className_.lastIndexOf('.')+1);

    Class paramClasses[] = method_.getParameterTypes();
    param_ = new CompileObject[paramClasses.length];
    for(int i=0; i<param_.length; i++) {
      { 
        if ( paramClasses[i].isArray())
          param_[i] = new CompileArray( paramClasses[i], "obj"+i);
        else
          param_[i] = new CompileObject( paramClasses[i], "obj"+i);
      }
    }

    { 
      if ( method_.getReturnType().isArray())
        value_ = new CompileArray( method_.getReturnType(), "value");
      else
        value_ = new CompileObject( method_.getReturnType(), "value");
    }

    // a method named "<ClassName>_" stands for a constructor
    if (  methodName_.equals( className_+"_")) {
      init_ = true;
    }
  }

  /**
   * Convert a name from JNI to C by replacing '_', ';', '[' and '$' characters
   */
  static String getCName( String jname) {
    // Escapes in passes, each scanning the previous pass's output: '_' gains a following '1', ';'
    // becomes "_2", '[' becomes "_3", then '/' becomes '_' and '$' becomes "_00024". Example:
    // "a_b;" becomes "a_1b;" and then "a_1b_2".
    StringBuffer ret = new StringBuffer( jname);

    int count=0;
    int pos = jname.indexOf('_');
    while( pos >= 0) {
      // count is how many characters were already inserted, so pos+count maps a position in the
      // scanned string onto the growing buffer.
      ret = ret.insert( pos+count+1, '1');
      count++;
      pos = jname.indexOf( '_', pos+1);
    }
    String jname1 = ret.toString();

    count = 0;
    ret = new StringBuffer( jname1);
    pos = jname1.indexOf(';');
    while( pos >= 0) {
      ret.setCharAt( pos+count, '_');
      ret = ret.insert( pos+count+1, '2');
      count++;
      pos = jname1.indexOf(';', pos+1);
    }
    String jname2 = ret.toString();

    count = 0;
    ret = new StringBuffer( jname2);
    pos = jname2.indexOf('[');
    while( pos >= 0) {
      ret.setCharAt( pos+count, '_');
      ret = ret.insert( pos+count+1, '3');
      count++;
      pos = jname2.indexOf('[', pos+1);
    }

    // '/' is replaced last, since the package separators inside a signature map to a plain '_'.
    // A nested class's '$' becomes its Unicode escape, in class names and signatures alike.
    return ret.toString().replace('/', '_').replace("$", "_00024");
  }

  /**
   * Builds "Java_" + mangled class + "_" + mangled method, e.g. com.x.Foo.bar gives
   * Java_com_x_Foo_bar.
   */
  private String getJNIName() {
    String methodSuffix = "";

    // Name mangling is different for methods that have the same names.
    // So we add a suffix to build a unique name for every method. The
    // signatures follow JNI conventions but with non-legal jni chars replaced.
    if ( overload_) {
      for(int i=0; i<param_.length; i++)
        methodSuffix += param_[i].getJNISignature();
      // Example: parameters (int, String) give "ILjava/lang/String;", which becomes the suffix
      // "__ILjava_lang_String_2".
      methodSuffix = "__" + getCName( methodSuffix);
    }

    // Dots become '/' first so getCName maps package separators to a plain '_', while underscores
    // in names become "_1".
    return "Java_" + getCName( class_.getName().replace('.', '/'))
                      + "_" + getCName( methodName_) 
                      + methodSuffix;
  }

  /**
   * A static constructor-style method deserializes when its first parameter's simple class name is
   * ObjectInputStream and constructs otherwise. Other static methods call a static member. An
   * instance method named saveObject serializes, and any other instance method calls through
   * obj_p.
   */
  public void call( PrintWriter out) {
    if ( isStatic()) {
      if ( init_ && (param_.length > 0) && (param_[0].getClassName().equals("ObjectInputStream")) )
        callLoadObject( out);
      else if ( init_)
        callConstructor( out);
      else
        callStaticMethod( out);
    }
    else { 
      if ( getName().equals("saveObject"))
        callSaveObject( out);
      else
        callMethod( out);
    }
  }

  /**
   * Creates the object with the converted parameters, raises its reference count and passes its
   * address, cast to size_t, to value_.returnValue, so the Java return type decides how that
   * number reaches Java. DllObject classes are wrapped in a heap RefPObject; others are held in a
   * Ref.
   */
  public void callConstructor( PrintWriter out) {
    out.println("  // ----------------");
    out.println("  // Call Constructor");
    out.println("  // ----------------");

    String value = "";
    if ( isDllObject()) {
      out.print("  RefPObject<"+className_+">* "+value_.getName()+"_ = "
                        + "new  RefPObject<"+className_+">( "
                        + "new "+ className_);
      if ( param_.length > 0)
        out.print( "( ");
      for(int i=0; i<param_.length; i++)
        out.print( ((i>0) ? ", " : " ")
                   + param_[i].valueOf( param_[i].getName()+"_"));
      if ( param_.length > 0)
        out.print( ")");
      out.println(");");
      out.println("  "+value_.getName()+"_->incrRefCount();");
      value = "reinterpret_cast<size_t>(static_cast<RefObject*>("
                                                    +value_.getName()+"_))";
    }
    else 
    {
      out.print("  Ref<"+className_+"> "+value_.getName()+"_ = "
                      + "new " +className_+"(");
      for(int i=0; i<param_.length; i++)
        out.print( ((i>0) ? ", " : " ")
                   + param_[i].valueOf( param_[i].getName()+"_"));
      out.print( ")");
      out.println(";");
      out.println("  "+ value_.getName()+ "_->incrRefCount();");
      value = "reinterpret_cast<size_t>(static_cast<RefObject*>("
                                                      +value_.getName()
                                                      +"_.objPtr()))";
    }

    value_.returnValue( out, value);
  }

  /**
   * Lets MTI::read fill an empty Ref from the first parameter's local, which skips valueOf, then
   * returns its address as callConstructor does.
   */
  public void callLoadObject( PrintWriter out) {
    out.println("  // -----------");
    out.println("  // deserialize object");
    out.println("  // -----------");

    out.println("  Ref<"+className_+"> "+value_.getName()+"_;");
    out.print("  MTI::read( "
               + param_[0].getName()+"_, "
               + value_.getName()+"_");
    for(int i=1; i<param_.length; i++)
      out.print( ", "+ param_[i].valueOf( param_[i].getName()+"_") );
    out.print(")");
    out.println(";");

    out.println("  "+ value_.getName()+ "_->incrRefCount();");
    String value = "reinterpret_cast<size_t>(static_cast<RefObject*>("
                                                    +value_.getName()
                                                    +"_.objPtr()))";

    value_.returnValue( out, value);
  }

  /**
   * The MTI::write(stream, obj_p, rest...) expression itself is the value handed to value_.
   */
  public void callSaveObject( PrintWriter out) {
    out.println("  // ----------------");
    out.println("  // serialize object");
    out.println("  // ----------------");

    String value = ("MTI::write("
                    + param_[0].valueOf( param_[0].getName()+"_")
                    + ", obj_p");
    for(int i=1; i<param_.length; i++)
      value += ( ", " + param_[i].valueOf( param_[i].getName()+"_") );
    value += ")";
    value_.returnValue( out, value);
  }

  /**
   * For DllObject classes obj_p points to a RefPObject wrapper, so the target is reached through
   * operator*().
   */
  public void callMethod( PrintWriter out) {
    out.println("  // -----------");
    out.println("  // Call Method");
    out.println("  // -----------");

    String value = "";
    if ( isDllObject()) {
      value = "(obj_p->operator*())."+methodName_+"(";
      for(int i=0; i<param_.length; i++)
        value += ((i>0) ? ", " : " ")
                                + param_[i].valueOf( param_[i].getName()+"_");
    }
    else 
    {
      value = "obj_p->"+methodName_+"(";
      for(int i=0; i<param_.length; i++)
        value += ((i>0) ? ", " : " ")
                                + param_[i].valueOf( param_[i].getName()+"_");
    }
    value += ")";

    value_.returnValue( out, value);
  }

  public void callStaticMethod( PrintWriter out) {
    out.println("  // ------------------");
    out.println("  // Call Static Method");
    out.println("  // ------------------");

    String value = "";
    if ( isDllObject()) {
      value = className_+"::"+methodName_+"(";
      for(int i=0; i<param_.length; i++)
        value += ((i>0) ? ", " : " ") 
                                 + param_[i].valueOf( param_[i].getName()+"_");
    }
    else 
    {
      value = className_+"::"+methodName_+"(";
      for(int i=0; i<param_.length; i++)
        value += ((i>0) ? ", " : " ") 
                                 + param_[i].valueOf( param_[i].getName()+"_");
    }
    value += ")";

    value_.returnValue( out, value);
  }

  /**
   * The outer #ifndef lets a build drop this method by a macro made of two name components from
   * Compile and the method name; #ifdef JAVAITF encloses the whole bridge.
   */
  public void compile( PrintWriter out) throws IOException {
    out.println("#ifndef EXCLUDE_"
                                + Compile.get2ndLastNameComponent(class_.getName())
                                + "_"
                                + Compile.getLastNameComponent(class_.getName())
                                + "_"
                                + method_.getName() ); 
    out.println("// ------------------------------------------------------------------------");
    out.println("//  "+className_+"::"+getName());
    out.println("// ------------------------------------------------------------------------");

    out.println("#ifdef JAVAITF");

    // declare method as external c for header file
    out.println( "extern \"C\" {");
    compileDeclaration( out); out.println( ";");
    out.println( "}");
    out.println("");

    // define declaration in .C file
    compileDeclaration( out);
    out.println("");
    out.println( "{");
    // Locals are declared before try so the catch handlers can still pass them to freeVars.
    initVars( out);
    out.println("  const char* const funcName=\""+getJNIName()+"\";");
    out.println("  JavaItfRef itf(env, funcName);");
    out.println("");
    out.println("  try {");
    getVars( out);
    // Unlocks after argument conversion and before the C++ call; the catch handlers unlock as
    // well, since an exception from getVars skips this line.
    out.println("  itf.unlock();");
    call( out);
    freeVars( out);
    if ( !value_.isVoid())
      out.println("  return "+value_.getName()+";");
    else
      out.println("  return;");
    out.println("  }");
    out.println("  catch ( Exception& e) {");
    out.println("  itf.unlock();");
    freeVars( out);
    out.println("  itf->throwException( e);");
    out.println("  }");
    out.println("  catch (...) {");
    out.println("  itf.unlock();");
    freeVars( out);
    out.println("  Exception e(funcName);");
    out.println("  isiLogErr(\"\\nC++ EXCEPTION in \" <<  funcName << \"\\n\");");
    out.println("  itf->throwException( e);");
    out.println("  }");

    // Reached only when a catch handler completes; the return variable still holds the 0 from
    // returnInit.
    if ( !value_.isVoid())
      out.println("  return "+value_.getName()+";");
    else
      out.println("  return;");
    out.println( "}");
    out.println("#endif");
    out.println("#endif");
  }

  /**
   * Emits the signature without a terminator so compile can reuse it for both the prototype and
   * the definition.
   */
  public void compileDeclaration( PrintWriter out) {
    out.println("JNIEXPORT "+ value_.getJNIType() + " JNICALL "
                                                           + getJNIName() + "(");
    out.println("  JNIEnv* env,");
    // Instance methods name the receiver obj, which getVars turns into obj_p.
    out.print( isStatic() ? "  jclass  /* clazz */" : "  jobject obj");
    for(int i=0; i<param_.length; i++) {
      out.println(",");
      out.print("  "+param_[i].getJNIType()+" "+param_[i].getName());
    }
    out.print( ")");
  }

  public void freeVars( PrintWriter out) {
    out.println("  // -----------------------");
    out.println("  // Deinitialize Parameters");
    out.println("  // -----------------------");
    for(int i=0; i<param_.length; i++) 
      param_[i].freeVar( out, param_[i].getName()+"_");
  }

  public String getName() { return methodName_; }

  /**
   * Converts each objN into objN_, then resolves obj_p from the receiver: a plain RefPObject cast
   * for DllObject classes, a checked throwingDynamicCast otherwise.
   */
  public void getVars( PrintWriter out) {
    out.println("  // -----------------");
    out.println("  // Assign Parameters");
    out.println("  // -----------------");
    for(int i=0; i<param_.length; i++) 
      param_[i].getVar( out, param_[i].getName(), param_[i].getName()+"_");

    if ( !isStatic()) 
      if ( isDllObject()) {
        out.println("  obj_p = (RefPObject<"+className_+">*)itf->objPtr( obj);");
      } else {
        out.println("  obj_p = throwingDynamicCast<"+className_+">((RefObject*)itf->objPtr( obj));");
      }
  }

  /**
   * Declares the parameter locals that getVars assigns rather than declares, the return variable,
   * and obj_p set to 0.
   */
  public void initVars( PrintWriter out) {
    out.println("  // ---------------------");
    out.println("  // Initialize Parameters");
    out.println("  // ---------------------");
    for(int i=0; i<param_.length; i++) 
      param_[i].initVar( out, param_[i].getName()+"_");
    value_.returnInit( out);
    if ( !isStatic())
      if ( isDllObject())
        out.println("  RefPObject<"+className_+">* obj_p = 0;");
      else
        out.println("  "+className_+"* obj_p = 0;");
  }

  public boolean isStatic() { 
    return Modifier.isStatic( method_.getModifiers()); 
  }

  /**
   * A missing DllObject class yields false here without the message that CompileObject prints.
   */
  public boolean isDllObject() { 
    try {
      return Compile.getDllObjectClass().isAssignableFrom(class_); 
    } catch (ClassNotFoundException e) { return false; }
  }
  public boolean isRefObject() { 
    try {
      return Compile.getRefObjectClass().isAssignableFrom(class_); 
    } catch (ClassNotFoundException e) { return false; }
  }
}
