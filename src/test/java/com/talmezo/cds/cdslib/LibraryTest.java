package com.talmezo.cds.cdslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.talmezo.cds.conversation.GrpcUtils;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The engine loads, serves a wrapper, and the wrapper lets go of it. */
    @Test
    public void engineLoadsAndServesWrappers() throws Exception {
        Library.init();
        File f = tmp.newFile("data");

        FileInputStream in = FileInputStream.construct(f.getPath());
        assertFalse(in.isNull());
        in.close();
        in.dispose();
        assertTrue(in.isNull());
    }

    @Test(expected = java.io.FileNotFoundException.class)
    public void engineErrorsReachTheCaller() {
        new FileInputStream(new File(tmp.getRoot(), "missing").getPath());
    }

    @Test
    public void caCertificatePathIsKeptForTheProcess() {
        Library.init();
        GrpcUtils.setCaCertificatePath("/etc/ssl/ca.pem");
        assertEquals("/etc/ssl/ca.pem", GrpcUtils.getCaCertificatePath());
    }
}
