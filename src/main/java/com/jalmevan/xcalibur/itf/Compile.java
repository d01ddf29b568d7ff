package com.jalmevan.xcalibur.itf;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The JNI interface compiler: writes the C++ JNI glue of a Java wrapper class, one function per
 * native method (see CompileMethod), into &lt;Class&gt;JNI.cpp.
 */
public class Compile {

  /**
   * Loaded without initialisation, so that the generator never loads the engine library.
   */
  static Class getDllObjectClass() throws ClassNotFoundException {
    return Class.forName("com.jalmevan.xcalibur.itf.DllObject", false, Compile.class.getClassLoader());
  }

  /**
   * Also loaded without initialisation: initialising RefObject runs its static block, which loads
   * the engine library.
   */
  static Class getRefObjectClass() throws ClassNotFoundException {
    return Class.forName("com.jalmevan.xcalibur.itf.RefObject", false, Compile.class.getClassLoader());
  }

  /**
   * The component before the last dot, e.g. "itf" for "com.x.itf.Foo"; "" without a dot.
   */
  static String get2ndLastNameComponent(String name) {
    final int i2 = name.lastIndexOf('.');
    if (i2 == -1)
      return "";
    // Searching back from i2-1 finds the previous dot or -1, so +1 starts at 0; e.g. "a.b.C" gives
    // "b", "C.D" gives "C".
    return name.substring(name.lastIndexOf('.', i2-1)+1, i2);
  }

  static String getLastNameComponent(String name) {
    // Without a dot lastIndexOf gives -1 and the whole name is returned; e.g. "a.b.C" gives "C".
    return name.substring(name.lastIndexOf('.')+1);
  }

  /**
   * Writes the glue of javaClass's native methods, in name and signature order. A method is
   * overloaded when the class has another native method of its name.
   */
  public static void compile(Class javaClass, PrintWriter out) throws Exception {
    // Sorting by Method.toString keeps the output order stable, since getDeclaredMethods has no
    // fixed order.
    Method[] natives = Arrays.stream(javaClass.getDeclaredMethods())
        .filter(m -> Modifier.isNative(m.getModifiers()))
        .sorted(Comparator.comparing(Method::toString))
        .toArray(Method[]::new);

    out.println("// ========================================================================");
    out.println("// " + getLastNameComponent(javaClass.getName()) + "JNI.cpp JNI glue");
    out.println("// Automatically generated from the Java wrapper " + javaClass.getName());
    out.println("// ========================================================================");
    out.println("");
    out.println("#include \"itf/JavaItf.h\"");
    // The header is the package's last component and the class name, e.g. itf/RefObject.h for
    // com.x.itf.RefObject.
    out.println("#include \"" + get2ndLastNameComponent(javaClass.getName()) + "/"
                + getLastNameComponent(javaClass.getName()) + ".h\"");
    out.println("");
    out.println("using namespace MTI;");
    out.println("");
    for ( Method m : natives) {
      // JNI names an overloaded native with its argument signature appended, so CompileMethod must
      // know.
      boolean overloaded = Arrays.stream(natives).filter(n -> n.getName().equals(m.getName())).count() > 1;
      new CompileMethod( m, overloaded).compile( out);
      out.println("");
    }
  }

  public static void main(String[] args) throws Exception {
    // Without a class name, prints usage and returns normally.
    if (args.length < 1) {
      System.err.println("JNI Interface Compiler");
      System.err.println("usage: <class> [<path>]");
      return;
    }
    // Loaded without initialisation, so the generator never runs the class's static blocks.
    final Class javaClass = Class.forName(args[0], false, Compile.class.getClassLoader());
    // Writes <path>/<Class>JNI.cpp, the current directory without a path; e.g. a.b.Foo gives
    // FooJNI.cpp.
    final File file = new File(args.length > 1 ? args[1] : ".", getLastNameComponent(args[0]) + "JNI.cpp");

    System.err.println("JNI: " + args[0] + " -> " + file);
    // try-with-resources closes, and so flushes, the file even when compile throws.
    try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
      compile(javaClass, out);
    }
  }
}
