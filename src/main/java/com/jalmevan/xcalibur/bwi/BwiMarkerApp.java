/*
 * Opens a marking window over a set of documents and turns it into a blocking call. The
 * constructor builds the frame from a config file. edit() shows the frame and waits until it is
 * closed. main loads each document file, runs the editor and writes the edited documents back over
 * the files they came from.
 */
package com.jalmevan.xcalibur.bwi;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class BwiMarkerApp
{
    BwiMarker       frame_;
    String          sync_ = "";


    /**
     * At least one document is required. The config file is opened here, so a missing file raises
     * FileNotFoundException before any window exists.
     */
    public BwiMarkerApp(String configFile, IDocument[] document)
    throws IllegalArgumentException, FileNotFoundException
    {
        if (document == null || document.length == 0) {
            throw new IllegalArgumentException("You need to give "
                   +"at least the config file and one document file");
        }

        frame_ = BwiMarker.createFrame(new FileReader(configFile),document);
    }



    /**
     * Adds a close listener that wakes the waiting thread, then blocks until the window is closed
     * and returns the documents the frame holds at that moment. Because the method is
     * synchronized, concurrent calls on the same app run one after another.
     */
    public synchronized IDocument[] edit()
    {
        frame_.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                synchronized(sync_) {
                    sync_.notify();
                }
            }
        });

        try {
            // block until the editor window has been closed
            synchronized(sync_) {
                // Shown while holding sync_, so that the window cannot close before wait().
                frame_.setVisible(true);
                sync_.wait();
            }
        }
        catch (Exception ex) {
        }

        return frame_.getDocuments();
    }


    /**
     * args[0] is the config file and every further argument is a document file. Document i is read
     * from args[i+1], and the same index is used when saving, so each edit goes back to the file
     * it was read from.
     */
    public static void main(String[] args)
    throws Exception
    {
        IDocument[] doc = new IDocument[args.length - 1];
        // One vocabulary is built once and shared by all loaded documents.
        IDetectorVocab vocab = DocumentFactory.constructVocab();

        for (int i = 0; i < args.length - 1; i++) {
            System.err.println("document: "+args[i+1]);
            doc[i] = DocumentFactory.construct(new FileReader(args[i+1]),vocab);
        }

        BwiMarkerApp app = new BwiMarkerApp(args[0],doc);

        doc = app.edit();

        try {
            for (int i = 0; i < doc.length; i++)
            {
                // A dropped document comes back null and is left as it was.
                if (doc[i] == null)
                    continue;
                BufferedWriter out = new BufferedWriter(new FileWriter(
                                                            args[i+1]));
                out.write(doc[i].toString(true));
                out.close();
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null,"Save document failed");
        }
    }
}
