/*
 * Plain holder of a login's account and password state, filled through its setters and read by the
 * code that decides what to ask of the user. It does no checking of its own, so nothing keeps
 * passwordExpired, passwordExpiration, graceLogins and expirationDate consistent with one another.
 */
package com.talmezo.mobile;

import java.util.Date;

/** Whether a user may work, and what the password's state asks of the user. */
public class MMAuthenticationStatus {
    public enum PasswordExpiration {
        NotExpired,
        WithinGracePeriod,
        RequiredImmediately
    }

    /**
     * The defaults describe an enabled account with a current password: enabled, NotExpired, not
     * expired, zero grace logins and a null expiration date.
     */
    private boolean accountEnabled = true;
    private PasswordExpiration passwordExpiration = PasswordExpiration.NotExpired;
    private boolean passwordExpired;
    private int graceLogins;
    private Date expirationDate;

    public boolean isAccountEnabled() {
        return accountEnabled;
    }

    public void setAccountEnabled(boolean accountEnabled) {
        this.accountEnabled = accountEnabled;
    }

    public PasswordExpiration getPasswordExpiration() {
        return passwordExpiration;
    }

    public void setPasswordExpiration(PasswordExpiration passwordExpiration) {
        this.passwordExpiration = passwordExpiration;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(boolean passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    public int getGraceLogins() {
        return graceLogins;
    }

    public void setGraceLogins(int graceLogins) {
        this.graceLogins = graceLogins;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
