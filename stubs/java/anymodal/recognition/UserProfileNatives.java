/* Stand-in engine (not product code): UserProfile, the record of an IUserProfileNatives.Profile. */
package anymodal.recognition;

import anymodal.Handles;
import com.jalmevan.xcalibur.recognition.DbUserProfile;
import com.jalmevan.xcalibur.recognition.UserProfile;

public final class UserProfileNatives {
    private UserProfileNatives() {
    }

    static DbUserProfile getDbUserProfile(UserProfile self) {
        return Handles.wrap(DbUserProfile.class, Handles.<IUserProfileNatives.Profile>get(self).record);
    }
}
