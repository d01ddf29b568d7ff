/*
 * Carries the account details the server reports for one user: a status object fixed at
 * construction, plus plain fields that stay null or false until their setters run.
 */
package com.talmezo.mobile;

/** What the server says about a user's account: its status and its self-reset details. */
public class MMUserAccountSettings {
    /**
     * Created once per settings object and never replaced, so the getter always hands back this
     * same object, not a copy.
     */
    private final MMAuthenticationStatus status = new MMAuthenticationStatus();
    /**
     * Stays false unless a caller marks the server as reached, so a default object always reports
     * false.
     */
    private boolean successfullyContactedServer;
    private String userOid;
    private String emailPrimary;
    private String securityQuestion1;
    private String securityAnswer1;

    /** Enabled, password not expired, server not contacted. */
    public static MMUserAccountSettings defaultUserAccountSettings() {
        // Each call builds a fresh object, so two callers never share one status.
        return new MMUserAccountSettings();
    }

    public MMAuthenticationStatus getStatus() {
        return status;
    }

    public boolean isSuccessfullyContactedServer() {
        return successfullyContactedServer;
    }

    public void setSuccessfullyContactedServer(boolean successfullyContactedServer) {
        this.successfullyContactedServer = successfullyContactedServer;
    }

    public String getUserOid() {
        return userOid;
    }

    public void setUserOid(String userOid) {
        this.userOid = userOid;
    }

    public String getEmailPrimary() {
        return emailPrimary;
    }

    public void setEmailPrimary(String emailPrimary) {
        this.emailPrimary = emailPrimary;
    }

    public String getSecurityQuestion1() {
        return securityQuestion1;
    }

    public void setSecurityQuestion1(String securityQuestion1) {
        this.securityQuestion1 = securityQuestion1;
    }

    public String getSecurityAnswer1() {
        return securityAnswer1;
    }

    public void setSecurityAnswer1(String securityAnswer1) {
        this.securityAnswer1 = securityAnswer1;
    }
}
