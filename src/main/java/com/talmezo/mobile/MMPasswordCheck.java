package com.talmezo.mobile;

/** What a password check found; everything is false until the check sets it. */
public class MMPasswordCheck {
    /**
     * Nothing here derives isValidPassword from the flags below.
     */
    public boolean isValidPassword;
    public boolean requiresComplex;
    public boolean hasAllowedLength;
    public boolean hasLowercase;
    public boolean hasUppercase;
    public boolean hasNumeric;
    public boolean hasSpecial;
}
