/*
 * Drives BwiMarkerApp's Swing window end to end. Two copies of a three-section report are opened;
 * section boxes are chosen and text spans are marked through the context menu; the second document
 * is dropped and the window is closed. edit() runs on another thread and its result is expected
 * once the window closes. That result is saved in labelled form and parsed back, and its labels
 * are checked at token indices. Reopening the saved document and closing it untouched must give
 * the same labelled text. All window actions run on the event dispatch thread through
 * invokeAndWait.
 */
package com.jalmevan.xcalibur.bwi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the marker window; needs a display (Xvfb in CI). */
public class BwiMarkerAppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String TEXT = "HISTORY : The patient reports chest pain .\nEXAM : Lungs clear .\nPLAN : Rest .\n";

    /** Starts edit() and waits until its window shows. */
    private static CompletableFuture<IDocument[]> edit(BwiMarkerApp app) throws InterruptedException {
        // edit() blocks, so it runs on a common-pool thread while this thread polls every 20 ms
        // until the frame shows; if it never shows, only the 60 s test timeout ends the loop.
        CompletableFuture<IDocument[]> edited = CompletableFuture.supplyAsync(app::edit);
        while (!app.frame_.isShowing())
            Thread.sleep(20);
        return edited;
    }

    private BwiMarker.Doc doc(BwiMarker frame, int i) {
        // Each tab is a JScrollPane whose viewport view is the document component; i is the tab
        // index.
        return (BwiMarker.Doc) ((JScrollPane) frame.textTab_.getComponent(i)).getViewport().getView();
    }

    private void selectBox(BwiMarker frame, String name) {
        // Clicks every tag box whose text equals the name; if none matches, nothing is selected.
        for (int i = 0; i < frame.tagPanel_.getComponentCount(); i++) {
            BwiMarker.TagBox box = (BwiMarker.TagBox) frame.tagPanel_.getComponent(i);
            if (box.getText().equals(name))
                box.doClick();
        }
    }

    private void menu(BwiMarker frame, String item) {
        // The cast needs every component of the context menu to be a JMenuItem.
        for (java.awt.Component c : frame.contextMenu_.getComponents())
            if (((JMenuItem) c).getText().equals(item))
                ((JMenuItem) c).doClick();
    }

    /** Marks made through the window's actions are saved as labels and read back. */
    @Test(timeout = 60000)
    public void marksMadeInTheWindowAreSavedAsLabels() throws Exception {
        IDetectorVocab vocab = DocumentFactory.constructVocab();
        IDocument[] docs = {DocumentFactory.construct(new StringReader(TEXT), vocab), DocumentFactory.construct(new StringReader(TEXT), vocab)};
        BwiMarkerApp app = new BwiMarkerApp("examples/bwi/tags.xml", docs);
        CompletableFuture<IDocument[]> edited = edit(app);

        SwingUtilities.invokeAndWait(() -> {
            BwiMarker frame = app.frame_;
            BwiMarker.Doc d = doc(frame, 0);
            frame.textTab_.setSelectedIndex(0);
            String text = d.getText();

            selectBox(frame, "Exam");
            // The selection runs from "EXAM" through "clear .", which is 7 characters long.
            d.select(text.indexOf("EXAM"), text.indexOf("clear .") + 7);
            menu(frame, "mark");

            selectBox(frame, "History");
            // The selection runs from the start through "pain .", which is 6 characters long.
            d.select(0, text.indexOf("pain .") + 6);
            menu(frame, "mark");
            // With only a caret inside "HISTORY" and no span, the labels checked below expect the
            // cue label on token 0.
            d.setCaretPosition(3);
            menu(frame, "mark");

            frame.textTab_.setSelectedIndex(1);
            // The dropped second document is expected back as null.
            menu(frame, "Drop doc");
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });

        // Waits at most 30 s for edit() to return after the close.
        IDocument[] result = edited.get(30, TimeUnit.SECONDS);
        assertNull(result[1]);
        File saved = tmp.newFile("report.txt");
        Files.writeString(saved.toPath(), result[0].toString(true));

        IDocument back = DocumentFactory.construct(new FileReader(saved), vocab);
        // tokens: HISTORY : The patient reports chest pain . <CR> EXAM : Lungs clear . <CR> PLAN ...
        assertArrayEquals(new int[] {0}, back.getLabels("SectionCue_History"));
        // Counting tokens from 0, "The" is token 2, and end labels sit on the line break after the
        // marked span: 8 for History and 14 for Exam.
        assertArrayEquals(new int[] {2}, back.getLabels("SectionBegin_History"));
        assertArrayEquals(new int[] {8}, back.getLabels("SectionEnd_History"));
        assertArrayEquals(new int[] {9}, back.getLabels("SectionBegin_Exam"));
        assertArrayEquals(new int[] {14}, back.getLabels("SectionEnd_Exam"));

        // reopened and closed untouched, the window loads and saves the same labels
        BwiMarkerApp again = new BwiMarkerApp("examples/bwi/tags.xml", new IDocument[] {back});
        CompletableFuture<IDocument[]> reopened = edit(again);
        SwingUtilities.invokeAndWait(() -> again.frame_.dispatchEvent(new WindowEvent(again.frame_, WindowEvent.WINDOW_CLOSING)));
        // The window must load and save the labels unchanged, compared through the labelled text
        // form.
        assertEquals(result[0].toString(true), reopened.get(30, TimeUnit.SECONDS)[0].toString(true));
    }
}
