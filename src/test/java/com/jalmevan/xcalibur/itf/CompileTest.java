/*
 * Tests Compile, which writes C++ JNI glue for the native methods of a Java class. glue captures
 * compile's output for one class as a string, and count counts how often a text occurs in it.
 * Together they check the exported names, the signature mangling of overloads and constructors,
 * array handling and the cast used for instance calls. The first test runs main instead and reads
 * the file it writes.
 */
package com.jalmevan.xcalibur.itf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String glue(Class<?> c) throws Exception {
        StringWriter s = new StringWriter();
        Compile.compile(c, new PrintWriter(s));
        return s.toString();
    }

    private static int count(String text, String part) {
        // Splitting on the quoted text with limit -1 keeps trailing empty pieces, so n occurrences
        // give n + 1 pieces even when the text ends with one. For example, "xabyab" split on "ab"
        // gives x, y and an empty piece, a count of 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /** Every native gets its JNI function, overloads with their signature suffix. */
    @Test
    public void writesJniFunctionPerNative() throws Exception {
        // main takes the class name and an output folder, and the test reads
        // EncryptionUtilityJNI.cpp from that folder.
        Compile.main(new String[] {"com.talmezo.cds.cdslib.EncryptionUtility", tmp.getRoot().getPath()});
        String cpp = Files.readString(new File(tmp.getRoot(), "EncryptionUtilityJNI.cpp").toPath());

        String p = "JNIEXPORT jboolean JNICALL Java_com_talmezo_cds_cdslib_EncryptionUtility_";
        assertEquals(2, count(cpp, p + "decryptFile("));
        assertEquals(2, count(cpp, "JNIEXPORT jobject JNICALL Java_com_talmezo_cds_cdslib_EncryptionUtility_decrypt__"
                + "Lcom_jalmevan_xcalibur_base_IInputStream_2Ljava_lang_String_2Ljava_lang_String_2I("));
        assertEquals(2, count(cpp, "Java_com_talmezo_cds_cdslib_EncryptionUtility_decrypt__Lcom_jalmevan_xcalibur_base_IOutputStream_2("));
        // Every expected name occurs twice in the output, so twelve natives give 2 * 12 JNICALL
        // names.
        assertEquals(2 * 12, count(cpp, "JNICALL Java_com_talmezo_cds_cdslib_EncryptionUtility_"));
        assertTrue(cpp.contains("#include \"cdslib/EncryptionUtility.h\""));
        // An object result from the static C++ call is wrapped with jniRefObject.
        assertTrue(cpp.contains("jniRefObject( itf, EncryptionUtility::setupEncryptionEngine("));
    }

    @Test
    public void mangledNamesConstructorsAndArrays() throws Exception {
        String cpp = glue(com.jalmevan.xcalibur.base.MemoryInputStream.class);
        // The jclass parameter makes this a static function. Its name ends MemoryInputStream_1,
        // where _1 is the JNI escape for an underscore in the method name, and the byte array
        // argument arrives as jbyteArray.
        assertTrue(cpp.contains("Java_com_jalmevan_xcalibur_base_MemoryInputStream_MemoryInputStream_1(\n  JNIEnv* env,\n  jclass  /* clazz */,\n  jbyteArray obj0)"));
        assertTrue(cpp.contains("env->GetByteArrayElements( obj0, 0);"));
        assertTrue(cpp.contains("Ref<MemoryInputStream> value_ = new MemoryInputStream( obj0_);"));

        String instance = glue(com.jalmevan.xcalibur.base.FileInputStream.class);
        // Instance natives get the C++ object for the handle through a checked cast before calling
        // the method on it.
        assertTrue(instance.contains("obj_p = throwingDynamicCast<FileInputStream>((RefObject*)itf->objPtr( obj));"));
        assertTrue(instance.contains("obj_p->close()"));
    }
}
