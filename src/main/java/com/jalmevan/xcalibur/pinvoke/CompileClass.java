/*
 * Turns the native methods of one Java class into matching C++ exports and C# bindings, and writes
 * both through a Compile sink. writeCode gathers the declared native methods that are not ignored
 * and sorts them. For each method it checks that every type can cross, names the entry point and
 * records the C++ includes. It then builds matching parameter and argument lists and prints the
 * C++ function, the C# DllImport and the public C# member. The type helpers derive the C++, C#
 * extern and C# public form of a type from one primitive table.
 */
package com.jalmevan.xcalibur.pinvoke;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Writes the P/Invoke glue of one Java wrapper class: for each native method not marked
 * {@code @Pinvoke(ignore=true)} a C++ entry point {@code <Class>_<method>[_<k>]} exported from the
 * CLR library, and in C# its DllImport and a member that calls it. A method named
 * {@code <Class>_} is a constructor; an instance entry point takes the object first. RefObjects
 * cross as pointers (IntPtr in C#), strings as char* (returned ones through
 * ClrInterface::newString and ClrInterface.TakeString), primitive arrays as pointer and length.
 * A {@code @Pinvoke(isStatic=true)} class becomes a static C# class, any other one derives from
 * RefObject.
 */
public class CompileClass {
  private final Class<?> class_;
  private final String className_;

  public CompileClass(Class<?> cls) {
    class_ = cls;
    className_ = Compile.getLastNameComponent(cls.getName());
  }

  /**
   * The C# name of a Java class: an interface name "IFoo" gives "Foo", any other name stays.
   */
  public static String concreteName(String javaSimpleName) {
    // "IGrammar" gives "Grammar"; "Index" stays because its second letter is lower case, and "I"
    // alone stays because it is too short.
    if (javaSimpleName.length() > 1 && javaSimpleName.charAt(0) == 'I' && Character.isUpperCase(javaSimpleName.charAt(1)))
      return javaSimpleName.substring(1);
    return javaSimpleName;
  }

  private static boolean isIgnored(Method m) {
    Pinvoke p = m.getAnnotation(Pinvoke.class);
    return p != null && p.ignore();
  }

  /** The C# class of a Java class: its hand-written wrapper if it has one. */
  private static String csClass(Class<?> c) {
    String simple = c.getSimpleName();
    // A hand-written wrapper named by Compile comes before the interface-name rule.
    return (Compile.getWrapperClass(simple) != null) ? Compile.getWrapperClass(simple) : concreteName(simple);
  }

  private boolean isRefObject(Class<?> c) throws ClassNotFoundException {
    return Compile.getRefObjectClass().isAssignableFrom(c);
  }

  /**
   * Rows are looked up by Class.getName(), which for a primitive is its keyword, such as "int".
   */
  private static final String[][] PRIMITIVES = {
    // java, C++, C#
    {"boolean", "bool", "bool"}, {"byte", "signed char", "sbyte"}, {"char", "wchar_t", "char"},
    {"short", "short", "short"}, {"int", "int", "int"}, {"long", "long long", "long"},
    {"float", "float", "float"}, {"double", "double", "double"}, {"void", "void", "void"}
  };

  private static String[] primitive(Class<?> c) {
    for (String[] p : PRIMITIVES)
      if (p[0].equals(c.getName()))
        return p;
    // Callers reach this only with primitive classes; for arrays, isMarshalled has already let
    // through only primitive component types.
    return null;
  }

  /** Whether the type can cross: primitives, String, RefObjects, and primitive arrays as parameters. */
  private boolean isMarshalled(Class<?> c, boolean parameter) throws ClassNotFoundException {
    // Arrays may only be parameters, and only of primitives: an int[] return or a String[]
    // parameter is rejected.
    if (c.isArray())
      return parameter && c.getComponentType().isPrimitive();
    // void.class counts as primitive, so void methods pass.
    return c.isPrimitive() || c == String.class || isRefObject(c);
  }

  private String cppType(Class<?> c) throws ClassNotFoundException {
    if (c.isPrimitive())
      return primitive(c)[1];
    if (c == String.class)
      return "const char*";
    if (c.isArray())
      return "const " + primitive(c.getComponentType())[1] + "*";
    return c.getSimpleName() + "*";
  }

  private String csExternType(Class<?> c) {
    if (c.isPrimitive())
      return primitive(c)[2];
    if (c == String.class)
      return "string";
    if (c.isArray())
      return primitive(c.getComponentType())[2] + "[]";
    // Every remaining type is a RefObject and crosses as IntPtr; csType gives the wrapper class
    // for the public member.
    return "IntPtr";
  }

  private String csType(Class<?> c) {
    if (c.isPrimitive() || c == String.class || c.isArray())
      return csExternType(c);
    return csClass(c);
  }

  public void writeCode(Compile out) throws IOException, ClassNotFoundException {
    final Pinvoke classAnn = class_.getAnnotation(Pinvoke.class);
    final boolean staticClass = classAnn != null && classAnn.isStatic();
    final String csName = concreteName(className_);
    // Sorting by toString gives a fixed order, whatever order reflection returns, and the overload
    // suffix k depends on that order.
    final Method[] natives = Arrays.stream(class_.getDeclaredMethods())
        .filter(m -> Modifier.isNative(m.getModifiers()) && !isIgnored(m))
        .sorted(Comparator.comparing(Method::toString))
        .toArray(Method[]::new);

    out.printlnCS("public " + (staticClass ? "static class " + csName : "class " + csName + " : RefObject"));
    out.printlnCS("{");
    out.incrIndentCS();
    if (!staticClass) {
      out.printlnCS("internal " + csName + "(IntPtr handle) : base(handle) { }");
      out.printlnCS();
    }

    for (Method m : natives) {
      Class<?>[] params = m.getParameterTypes();
      // The return type is checked with parameter false, so any array return drops the whole
      // method.
      boolean marshalled = isMarshalled(m.getReturnType(), false);
      for (Class<?> p : params)
        marshalled &= isMarshalled(p, true);
      if (!marshalled) {
        // Only this method is skipped; the rest of the class is still generated.
        System.err.println("P/Invoke: " + className_ + "." + m.getName() + " skipped: a type cannot be marshalled");
        continue;
      }

      // Example: with two natives named parse, the first in sorted order gets entry Foo_parse_0
      // and the other Foo_parse_1; a name used once gets no suffix.
      long sameName = Arrays.stream(natives).filter(n -> n.getName().equals(m.getName())).count();
      int k = Arrays.asList(natives).stream().filter(n -> n.getName().equals(m.getName())).toList().indexOf(m);
      String entry = className_ + "_" + m.getName() + ((sameName > 1) ? "_" + k : "");
      boolean isStatic = Modifier.isStatic(m.getModifiers());
      // A static method named after the class plus "_" counts as the constructor, and its C++
      // entry returns a pointer to the class.
      boolean isConstructor = isStatic && m.getName().equals(className_ + "_");
      Class<?> ret = isConstructor ? class_ : m.getReturnType();

      // Arrays, primitives and String need no include; each other type is included by its simple
      // name.
      for (Class<?> c : params)
        if (!c.isPrimitive() && !c.isArray() && c != String.class)
          out.addCPPInclude(c.getSimpleName());
      if (!ret.isPrimitive() && ret != String.class)
        out.addCPPInclude(ret.getSimpleName());

      // C++ entry point
      StringBuilder cppParams = new StringBuilder(isStatic ? "" : className_ + "* self");
      StringBuilder cppArgs = new StringBuilder();
      StringBuilder csParams = new StringBuilder();
      StringBuilder csExternParams = new StringBuilder(isStatic ? "" : "IntPtr self");
      StringBuilder csArgs = new StringBuilder(isStatic ? "" : "Handle");
      for (int i = 0; i < params.length; i++) {
        String p = "p" + i;
        String sep = (i > 0) ? ", " : "";
        // The separators check builder length, because self may already fill the first slot;
        // cppArgs uses i because self is not an argument of the call.
        String cppSep = (cppParams.length() > 0) ? ", " : "";
        String csSep = (csExternParams.length() > 0) ? ", " : "";
        cppParams.append(cppSep).append(cppType(params[i])).append(" ").append(p);
        cppArgs.append(sep).append(p);
        csParams.append(sep).append(csType(params[i])).append(" ").append(p);
        csExternParams.append(csSep).append(params[i] == boolean.class ? "[MarshalAs(UnmanagedType.I1)] " : "")
            .append(csExternType(params[i])).append(" ").append(p);
        // RefObject arguments pass their Handle; other values pass as they are.
        String csArg = (params[i].isPrimitive() || params[i] == String.class || params[i].isArray()) ? p : p + ".Handle";
        csArgs.append(csSep).append(csArg);
        // Each array is followed by its length. Example: f(int[] a) becomes C++ f(Foo* self, const
        // int* p0, int p0N), and C# passes p0.Length.
        if (params[i].isArray()) {
          cppParams.append(", int ").append(p).append("N");
          cppArgs.append(", ").append(p).append("N");
          csExternParams.append(", int ").append(p).append("N");
          csArgs.append(", ").append(p).append(".Length");
        }
      }

      String call = isConstructor ? "new " + className_ + "(" + cppArgs + ")"
          : (isStatic ? className_ + "::" : "self->") + m.getName() + "(" + cppArgs + ")";
      out.printlnCPP("extern \"C\" __declspec(dllexport) " + cppType(ret) + " " + entry + "(" + cppParams + ")");
      out.printlnCPP("{");
      out.incrIndentCPP();
      out.printlnCPP("try {");
      out.incrIndentCPP();
      if (ret == void.class)
        out.printlnCPP(call + ";");
      else if (ret == String.class)
        out.printlnCPP("return ClrInterface::newString(" + call + ");");
      else if (ret.isPrimitive())
        out.printlnCPP("return " + call + ";");
      else {
        out.printlnCPP(ret.getSimpleName() + "* result = " + call + ";");
        // The reference count is raised before the pointer crosses into C#, where it is wrapped in
        // a new object.
        out.printlnCPP("if (result) result->incrRefCount();");
        out.printlnCPP("return result;");
      }
      out.decrIndentCPP();
      out.printlnCPP("} catch (Exception& e) {");
      out.incrIndentCPP();
      out.printlnCPP("CdsLog::error(\"" + entry + "\", e);");
      out.decrIndentCPP();
      out.printlnCPP("}");
      // After a caught exception control falls through to here: false for boolean and 0 otherwise,
      // which is a null pointer for objects.
      if (ret != void.class)
        out.printlnCPP("return " + (ret == boolean.class ? "false" : "0") + ";");
      out.decrIndentCPP();
      out.printlnCPP("}");
      out.printlnCPP();

      // C# import and member
      String csRet = (ret == String.class) ? "IntPtr" : csExternType(ret);
      out.printlnCS("[DllImport(\"AnyModalCaptureCLR.dll\", CallingConvention = CallingConvention.Cdecl)]");
      // bool crosses as one byte, to match C++ bool, as the boolean parameters do.
      if (ret == boolean.class)
        out.printlnCS("[return: MarshalAs(UnmanagedType.I1)]");
      out.printlnCS("private static extern " + csRet + " " + entry + "(" + csExternParams + ");");
      if (isConstructor) {
        // The constructor passes the handle from its entry point to the RefObject base.
        out.printlnCS("public " + csName + "(" + csParams + ") : base(" + entry + "(" + csArgs + ")) { }");
      } else {
        String value = entry + "(" + csArgs + ")";
        if (ret == String.class)
          value = "ClrInterface.TakeString(" + value + ")";
        else if (!ret.isPrimitive())
          value = value + " is IntPtr h && h != IntPtr.Zero ? new " + csType(ret) + "(h) : null";
        out.printlnCS("public " + (isStatic ? "static " : "") + csType(ret) + " " + m.getName() + "(" + csParams + ")");
        out.printlnCS("{");
        out.incrIndentCS();
        out.printlnCS((ret == void.class ? "" : "return ") + value + ";");
        out.decrIndentCS();
        out.printlnCS("}");
      }
      out.printlnCS();
    }

    out.decrIndentCS();
    out.printlnCS("}");
  }
}
