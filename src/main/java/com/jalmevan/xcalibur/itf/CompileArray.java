/*
 * Writes the C++ glue for an array parameter or return value. initVar declares a std::vector of
 * the element's C++ type, getVar fills it from the Java array, and returnValue turns the engine's
 * vector back into a new Java array.
 */
package com.jalmevan.xcalibur.itf;

import java.io.PrintWriter;

/**
 * An array parameter or return value: primitive arrays, String[] and arrays of RefObjects. On the
 * C++ side the array is a std::vector of the element's C++ form.
 */
public class CompileArray extends CompileObject {
  /**
   * The element class, e.g. int for int[] or Inst for Inst[].
   */
  Class component_;

  public CompileArray( Class FClass, String name) {
    super( FClass, name);
    component_ = FClass.getComponentType();
  }

  // the C++ element type: Int, String or Ref<Cls>
  String elementType() {
    if ( component_.isPrimitive())
      return jniType( component_);
    if ( component_ == String.class)
      return "String";
    // Any other component is named by its simple name, e.g. Inst[] gives Ref<Inst>.
    return "Ref<" + Compile.getLastNameComponent( component_.getName()) + ">";
  }

  /**
   * Nothing to free: the vector holds its own copies and ends with the generated function's scope.
   */
  public void freeVar( PrintWriter out, String localName) {
  }

  public void getVar( PrintWriter out, String jniName, String localName) {
    String prim = jniPrimitiveType( component_);
    // A null Java array leaves the vector empty.
    out.println("  if ( "+jniName+") {");
    out.println("    jsize n = env->GetArrayLength( "+jniName+");");
    if ( component_.isPrimitive()) {
      out.println("    "+jniType( component_)+"* e = env->Get"+prim+"ArrayElements( "+jniName+", 0);");
      out.println("    "+localName+".assign( e, e+n);");
      // JNI_ABORT releases the elements without writing them back, since assign has already copied
      // them into the vector.
      out.println("    env->Release"+prim+"ArrayElements( "+jniName+", e, JNI_ABORT);");
    } else if ( component_ == String.class) {
      out.println("    for ( jsize i = 0; i < n; i++)");
      out.println("      "+localName+".push_back( String( itf->getStringUTFChars( (jstring)env->GetObjectArrayElement( "+jniName+", i))));");
    } else if ( isRefObjectArray()) {
      String cls = Compile.getLastNameComponent( component_.getName());
      out.println("    for ( jsize i = 0; i < n; i++)");
      // Each element's engine pointer is taken from its wrapper and cast with throwingDynamicCast
      // to the declared element class.
      out.println("      "+localName+".push_back( Ref<"+cls+">(throwingDynamicCast<"+cls+">((RefObject*)itf->objPtr( env->GetObjectArrayElement( "+jniName+", i)))));");
    } else
      throw new Error("array of "+component_.getName()+" cannot be marshalled between C++ and Java");
    out.println("  }");
  }

  public void initVar( PrintWriter out, String localName) {
    out.println("  std::vector<"+elementType()+"> "+localName+";");
  }

  boolean isRefObjectArray() {
    // If the RefObject class cannot be loaded, no array counts as a RefObject array, so getVar
    // throws for it.
    try {
      return Compile.getRefObjectClass().isAssignableFrom( component_);
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public void returnValue( PrintWriter out, String value) {
    String prim = jniPrimitiveType( component_);
    out.println("  {");
    out.println("  std::vector<"+elementType()+"> v = "+value+";");
    if ( component_.isPrimitive()) {
      out.println("  "+name_+" = env->New"+prim+"Array( v.size());");
      // An empty vector gets a zero-length array and no region copy, as &v[0] is not valid on an
      // empty vector.
      out.println("  if ( !v.empty()) env->Set"+prim+"ArrayRegion( "+name_+", 0, v.size(), &v[0]);");
    } else if ( component_ == String.class)
      out.println("  "+name_+" = itf->newStringArray( v);");
    else
      out.println("  "+name_+" = jniRefObjectArray( itf, v, \""+component_.getName().replace('.', '/')+"\");");
    out.println("  }");
  }

  public String valueOf( String name) {
    return name;
  }
}
