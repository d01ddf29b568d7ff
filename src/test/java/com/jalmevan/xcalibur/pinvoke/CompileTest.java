/*
 * Drives the Compile generator, which writes for a class a C++ file named after it with a CLR
 * suffix and a C# file, and checks the text of both. One test runs it through main with a class
 * name and an output directory. The other runs it on nested RefObject subclasses to check that
 * members and classes marked Pinvoke(ignore = true) are left out. The file count in the temporary
 * folder shows which runs wrote files.
 */
package com.jalmevan.xcalibur.pinvoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a generated file from the temporary folder's root as a string.
     */
    private String read(String name) throws Exception {
        return Files.readString(new File(tmp.getRoot(), name).toPath());
    }

    /** C++ and C# glue of a static class, its includes sorted after the fixed ones. */
    @Test
    public void writesCppAndCsGlue() throws Exception {
        // main takes the fully qualified class name followed by the output directory.
        Compile.main(new String[] {"com.talmezo.cds.cdslib.EncryptionUtility", tmp.getRoot().getPath()});
        String cpp = read("EncryptionUtilityCLR.cpp");
        String cs = read("EncryptionUtility.cs");

        // The exact include block: the fixed includes come first, then the rest in sorted order,
        // then a blank line and the namespace.
        assertTrue(cpp.contains("#include \"cdslib/tools/CdsLog.h\"\n#include \"EncryptedInputStream.h\"\n"
                + "#include \"base/IInputStream.h\"\n#include \"base/IOutputStream.h\"\n#include \"cdslib/BlockCipherEngine.h\"\n\nnamespace MTI {"));
        assertTrue(cpp.contains("extern \"C\" __declspec(dllexport) bool EncryptionUtility_decryptFile(const char* p0, const char* p1)"));
        assertTrue(cpp.contains("IInputStream* result = EncryptionUtility::decrypt(p0, p1, p2, p3);"));
        assertTrue(cs.contains("namespace Interop.AnyModalCaptureCLR {\n  public static class EncryptionUtility\n"));
        assertTrue(cs.contains("private static extern IntPtr EncryptionUtility_decryptString(string p0);"));
        assertTrue(cs.contains("public static string decryptString(string p0)"));
    }

    /**
     * The probe has one native method to emit and one native method marked ignored.
     */
    public static class Probe extends RefObject {
        protected Probe(long handle) {
            super(handle);
        }

        public native int shown(String s, IInputStream in);

        @Pinvoke(ignore = true)
        public native void hidden();

        private static native long Probe_(int n);
    }

    /**
     * Marked ignored as a whole, so compiling it writes no files, as the count at the end checks.
     */
    @Pinvoke(ignore = true)
    public static class Ignored extends RefObject {
        protected Ignored(long handle) {
            super(handle);
        }
    }

    @Test
    public void ignoredMethodsClassesAndJavaAdaptersAreSkipped() throws Exception {
        new Compile(Probe.class).compileToFile(tmp.getRoot().getPath(), tmp.getRoot().getPath());
        String cpp = read("CompileTest$ProbeCLR.cpp");
        String cs = read("CompileTest$Probe.cs");
        // The nested class's binary name, with its '$', is used as it stands in file and function
        // names, and the C++ wrapper takes the object as self.
        assertTrue(cpp.contains("int CompileTest$Probe_shown(CompileTest$Probe* self, const char* p0, IInputStream* p1)"));
        assertFalse(cpp.contains("hidden"));
        // On the C# side the object's Handle and the stream's Handle are passed in place of the
        // objects themselves.
        assertTrue(cs.contains("public int shown(string p0, InputStream p1)\n    {\n      return CompileTest$Probe_shown(Handle, p0, p1.Handle);"));
        assertFalse(cs.contains("hidden"));

        new Compile(Ignored.class).compileToFile(tmp.getRoot().getPath(), tmp.getRoot().getPath());
        Compile.main(new String[] {"com.talmezo.cds.interactive.SpecialtyMapManagerListenerJavaAdapter", tmp.getRoot().getPath()});
        // Only the two Probe files exist, so neither the ignored class nor the Java adapter class
        // produced any output.
        assertEquals(2, tmp.getRoot().list().length);
    }
}
