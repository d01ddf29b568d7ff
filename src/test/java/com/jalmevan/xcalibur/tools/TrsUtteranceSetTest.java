/*
 * Reads a small STM transcript into a TrsUtteranceSet and checks the parsed utterances and the
 * speaker and audio-file groupings. It then writes the set as TRS through an IWriter over a file
 * and reads it back for comparison. Both files use ISO-8859-1, so the accented word survives the
 * round trip.
 */
package com.jalmevan.xcalibur.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalmevan.xcalibur.base.IWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrsUtteranceSetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static List<String> utterances(TrsUtteranceSet set) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < set.size(); i++)
            list.add(set.getUtterance(i).toString());
        return list;
    }

    /** An STM file read, grouped by speaker and audio file, written as TRS and read back with the same utterances. */
    @Test
    public void readsStmGroupsItAndWritesTrsThatReadsBackTheSame() throws IOException {
        File stm = tmp.newFile("test.stm");
        // The ;; line yields no utterance. Each other line gives the audio file, channel, speaker,
        // start time, end time and words, with an optional <...> tag before the words.
        Files.writeString(stm.toPath(), ";; two speakers, two audio files\n"
                + "rec1 1 anna 0.0 1.5 Good morning Café\n"
                + "rec1 1 ben 1.5 3.25 <o,f0,male> Hello anna\n"
                + "rec2.wav A anna 0 2 See you\n", StandardCharsets.ISO_8859_1);
        File words = tmp.newFile("downcase.txt");
        // A word listed here shows up lowercased after => in the utterance text, so Hello becomes
        // hello.
        Files.writeString(words.toPath(), "hello\n");

        TrsUtteranceSet set = new TrsUtteranceSet(words.getPath(), "audio", 0, 160);
        set.readStmInputFile(stm.getPath(), "ISO-8859-1");
        // Times print with three decimals, channel A reads back as 1, and the <o,f0,male> tag is
        // gone from the text.
        assertEquals(List.of("rec1 1 anna 0.000 1.500 Good morning Café", "rec1 1 ben 1.500 3.250 Hello anna => hello anna",
                "rec2.wav 1 anna 0.000 2.000 See you"), utterances(set));

        assertArrayEquals(new String[] {"anna", "ben"}, set.getSpeakers());
        // By default the .wav extension is ignored, so rec2.wav is grouped as rec2.
        assertArrayEquals(new String[] {"rec1", "rec2"}, set.getAudioFiles("anna"));
        assertEquals(2, set.getTrsBySpeaker("anna").size());
        assertEquals(1, set.getTrsByAudioFile("rec2", "anna").size());
        set.audioFileExtensionIsMeaningful(true);
        // Once extensions count, rec2.wav keeps its full name and a lookup by rec2 finds nothing;
        // with null, files of both speakers are listed.
        assertArrayEquals(new String[] {"rec1", "rec2.wav"}, set.getAudioFiles(null));
        assertEquals(0, set.getTrsByAudioFile("rec2", null).size());

        File trs = tmp.newFile("test.trs");
        try (Writer w = Files.newBufferedWriter(trs.toPath(), StandardCharsets.ISO_8859_1)) {
            // The anonymous writer declares no checked exceptions, so an IOException from the file
            // writer is rethrown inside a RuntimeException.
            set.writeTrsOutputFile(new IWriter() {
                @Override
                public void write(String s) {
                    try {
                        w.write(s);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void writeln(String s) {
                    // writeln appends a newline and goes through write.
                    write(s + "\n");
                }
            });
        }
        // Built with the same arguments as the first set, so the two can be compared utterance by
        // utterance.
        TrsUtteranceSet back = new TrsUtteranceSet(words.getPath(), "audio", 0, 160);
        back.readTrsInputFile(trs.getPath(), "ISO-8859-1");
        // Compared by toString, so times, channels and lowercased forms must all survive the TRS
        // round trip.
        assertEquals(utterances(set), utterances(back));
    }
}
