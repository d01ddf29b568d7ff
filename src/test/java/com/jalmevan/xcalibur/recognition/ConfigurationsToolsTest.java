package com.jalmevan.xcalibur.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmevan.xcalibur.xml.Document;

import java.io.File;

import org.junit.Test;

public class ConfigurationsToolsTest {
    /** A named component of a config built with its properties merged into its object descriptor. */
    @Test
    public void buildsNamedComponentWithPropertiesMergedIntoItsDescriptor() throws Throwable {
        // The path is relative, so the test must run from the project root.
        Document doc = ConfigurationsTools.parseXmlFile(new File("examples/recognition/resources.xml"), "configurations");
        Dictionary dictionary = ConfigurationsTools.constructNamedComponent(doc, "configurations", "dictation", Dictionary.class);

        // the component's Name replaces the one the dictionary was built with; its own properties stay
        assertEquals("{Class=com.jalmevan.xcalibur.recognition.Dictionary, Name=dictation, dict=com.jalmevan.xcalibur.inducer.Dict,"
                + " language=en-US, specialty=radiology}", dictionary.getObjectDescriptor().toString());
        // Building the named component also builds the "derived" and "graph" entries.
        assertTrue(doc.forName("derived").hasObject() && doc.forName("graph").hasObject());
    }
}
