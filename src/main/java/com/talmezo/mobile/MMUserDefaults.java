/*
 * Holds a password policy: whether complex passwords are required, fixed at construction, and
 * adjustable limits that start at a reuse limit of 0, a length of 6, 90 days and 3 grace logins.
 */
package com.talmezo.mobile;

/** The password policy that applies to a user, from the settings of the user's locations. */
public class MMUserDefaults {
    /**
     * Final, so the complexity rule can only be chosen through a constructor; the no-argument one
     * picks false.
     */
    private final boolean requireComplexPassword;
    private int reuseLimit = 0;
    private int minPasswordLength = 6;
    private int expireInDays = 90;
    private int graceLoginsFromLocation = 3;

    public MMUserDefaults() {
        this(false);
    }

    public MMUserDefaults(boolean requireComplexPassword) {
        this.requireComplexPassword = requireComplexPassword;
    }

    public boolean isRequireComplexPassword() {
        return requireComplexPassword;
    }

    /** With no reuse limit set, a password may never be used again. */
    public boolean isNotReusable() {
        // Negative limits count as unset too: -1 and 0 both return true, while 1 returns false.
        return reuseLimit <= 0;
    }

    public int getReuseLimit() {
        return reuseLimit;
    }

    /**
     * There is no range check, so a negative value is stored as given.
     */
    public void setReuseLimit(int reuseLimit) {
        this.reuseLimit = reuseLimit;
    }

    public int getMinPasswordLength() {
        return minPasswordLength;
    }

    public void setMinPasswordLength(int minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public int getExpireInDays() {
        return expireInDays;
    }

    public void setExpireInDays(int expireInDays) {
        this.expireInDays = expireInDays;
    }

    public int getGraceLoginsFromLocation() {
        return graceLoginsFromLocation;
    }

    public void setGraceLoginsFromLocation(int graceLoginsFromLocation) {
        this.graceLoginsFromLocation = graceLoginsFromLocation;
    }
}
