/*
 * Stand-in engine (not product code): IUserProfile (and UserProfile), a speaker's profile over its
 * record (DbUserProfileNatives.Record): the words added to it and the transcripts it was adapted
 * on. Only the record is kept in the profile store.
 */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.UserProfile;
import com.talmezo.recognition.IUserProfile;
import com.talmezo.recognition.IWord;

import java.util.ArrayList;
import java.util.List;

public final class IUserProfileNatives {
    /** The state of an IUserProfile; the stand-in recognizer adds to adapted at performAdaptation. */
    public static final class Profile {
        public final DbUserProfileNatives.Record record;
        public final List<IWordNatives.Word> words = new ArrayList<>();
        public final List<String> adapted = new ArrayList<>();

        public Profile(DbUserProfileNatives.Record record) {
            this.record = record;
        }

        /** The product's wrapper of this profile (a UserProfile). */
        public IUserProfile wrap() {
            return Handles.wrap(UserProfile.class, this);
        }
    }

    private IUserProfileNatives() {
    }

    static String getProfileName(IUserProfile self) {
        return Handles.<Profile>get(self).record.key;
    }

    static void addWord(IUserProfile self, IWord word) {
        Handles.<Profile>get(self).words.add(Handles.get(word));
    }

    /** Removes the words of the same written and spoken form. */
    static void removeWord(IUserProfile self, IWord word) {
        IWordNatives.Word w = Handles.get(word);
        Handles.<Profile>get(self).words.removeIf(w::sameForms);
    }
}
