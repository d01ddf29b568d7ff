package com.talmezo.mobile;

import com.talmezo.cds.cdslib.AuthorSet;
import com.talmezo.cds.cdslib.CdsProperty;
import com.talmezo.cds.cdslib.IServerConnection;
import com.talmezo.cds.cdslib.ObjectId;
import com.talmezo.cds.cdslib.UserAccount;
import com.talmezo.cds.cdslib.UserManagerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Handles high level MMUserAccountSettings logic choices (e.g. making sure grace logins are set appropriately)
public class MMUserAccountStatusManager {
    /**
     * Appended to policy property names for admin accounts; the grace logins remaining name is the
     * one property that never gets it.
     */
    private static final String SUFFIX_ADMINS = ".admins";

    private static final String EMAIL_PRIMARY = "DD.PrimaryEmail";
    private static final String SECURITY_QUESTION_ONE = "DD.SecurityQuestion1";
    private static final String SECURITY_QUESTION_ONE_ANSWER = "DD.SecurityAnswer1";

    // if the password is expired, this property will have the value 'true'
    private static final String PASSWORD_IS_EXPIRED = "PasswordIsExpired";
    // as a user logs in without changing his password, a counter gets decremented by 1; when that counter reaches 0 then it's not possible to log in anymore and a password change is required
    private static final String LOGIN_GRACE_LOGIN_REMAINING = "WAC.graceLoginRemaining";
    // if password is expiring, this property holds the date when that is happening
    private static final String PASSWORD_EXPIRATION_DATE = "PasswordExpirationDate";


	// note that policy names are appended with '.admins' for admin accounts
    private static final String PSW_COMPLEXITY = "WAC.passwordComplexity";
    private static final String PSW_MIN_LEN = "WAC.passwordMinLen";
    private static final String PSW_REUSE_LIMIT = "WAC.passwordReuseLimit";
    private static final String PSW_EXPIRE_IN_DAYS = "WAC.passwordExpireInDays";
    private static final String INITIAL_GRACE_LOGINS = "WAC.initialGraceLogins";
	private static final String FORCE_PSW_CHANGE_NEW_USERS = "WAC.forcePasswordChangeNewUsers";

	private MMServerConnection serverConnection;
	
	public MMUserAccountStatusManager(MMServerConnection serverConnection) {
        super();
        this.serverConnection = serverConnection;
    }

    public MMServerConnection getServerConnection() {
        return serverConnection;
    }

    public void setServerConnection(MMServerConnection serverConnection) {
        this.serverConnection = serverConnection;
    }

	/// <summary>
	/// Returns a MMUserAccountSettings "encapsulating" information existing in a UserAccount. If the UserAccount cannot be fetched, the settings
	/// mark the account as disabled; if the UserAccount is null, the password is assumed not to be expired.
	/// </summary>
	/// <param name="updatePasswordPolicies">Password policies may not need to be loaded, depending on the workflow of the caller.</param>
	/// <param name="isAdmin">Selects the admin variants of the password policy properties.</param>
    public MMUserAccountSettings getUserAccountSettings(String loginName, boolean updatePasswordPolicies, boolean isAdmin) {
		// Starts from defaults so the early returns below still hand back a complete settings
		// object.
		MMUserAccountSettings userAcctSettings = MMUserAccountSettings.defaultUserAccountSettings();
        ObjectId cdsHomeObj = serverConnection.getServerConnection().getCdsHome();

        UserAccount userAcct = null;
		try {
            UserManagerService userManager = new UserManagerService(serverConnection.getServerConnection());
			userAcct = userManager.getUserAccountFor(cdsHomeObj, loginName);
		}
		catch (Exception e)
		{
			// A failed fetch reports the account as disabled and returns before any self reset or
			// policy data is read.
			userAcctSettings.getStatus().setAccountEnabled(false);  // this basically determines that a user works in the system
			return userAcctSettings;
		}
		
		// A null account is treated as reachable but without data: the password is marked not
		// expired, and successfully contacted server stays at its default.
		if (userAcct == null) {
			userAcctSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.NotExpired);
            MMMobile.logMessage("Since the account obtained was null, assuming no expiration for: " + loginName);
		}
        else {
            // Self reset info is read before the policies; that method assumes a non null account
            // with a non null preferences array.
            updateAccountSettingsWithPasswordSelfResetInfo(userAcct, userAcctSettings);

            userAcctSettings.setSuccessfullyContactedServer(true);
            userAcctSettings.setUserOid(userAcct.getObjectId().toString());
            if (updatePasswordPolicies) {
                updatePasswordPolicies(userAcctSettings, userAcct, isAdmin);
            }
		}

		return userAcctSettings;
	}

    /// <summary>
	/// Updates the status of the given MMUserAccountSettings from the password related preferences of the account
	/// (forced password change, expiration, grace logins left and expiration date).
	/// </summary>
    public void updatePasswordPolicies(MMUserAccountSettings authSettings, UserAccount userAcct, boolean admin) {
        // Grace logins remaining takes no admin suffix, so both account types read the same
        // property.
        String gracePropName = this.getPasswordPropertyFor(PasswordProperty.GraceLoginsRemaining, admin);
        String forcePswPropName = this.getPasswordPropertyFor(PasswordProperty.ForcePasswordChangeNewUser, admin);

        // Reaching this point means the account was fetched, so it is marked enabled whatever the
        // preferences hold.
        authSettings.getStatus().setAccountEnabled(true);  // this basically determines that a user works in the system
        boolean isForcePasswordChangeNewUser = false;
		boolean passwordExpired = false;
		
		CdsProperty[] preferences = userAcct.getPreferences();
		if ((preferences != null) && (preferences.length > 0)) {
            for (int j = 0; j < preferences.length; j++) {
                CdsProperty prop = preferences[j];
                // Stays empty if reading the value throws, so later comparisons run against the
                // empty string rather than null.
                String val = "";
                String pName = prop.getName();
                try {
                    if (prop.getType() == CdsProperty.CdsPropertyTypes.OBJECT.intValue()) {
                        val = prop.getObjectValue().toString();
                    }
                    else {
                        val = prop.getValue();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Matching is case insensitive on the value but exact on the name.
                if (pName.equals(forcePswPropName) && val.toLowerCase().equals("true")) {
                    isForcePasswordChangeNewUser = true;
                } else if (pName.equals(PASSWORD_IS_EXPIRED)) {
                    passwordExpired = Boolean.parseBoolean(val);
                    authSettings.getStatus().setPasswordExpired(passwordExpired);
                } else if (pName.equals(gracePropName)) {
                    // A non numeric value throws NumberFormatException, which is not caught here
                    // and aborts the whole update.
                    authSettings.getStatus().setGraceLogins(Integer.parseInt(val));
                } else if (pName.equals(PASSWORD_EXPIRATION_DATE)) {
                    // parse date
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // An unparsable date is ignored silently, and the previous expiration date
                        // stays.
                        Date expDate = sdf.parse(val);

                        authSettings.getStatus().setExpirationDate(expDate);
                    } catch (Exception ex) {
                    }
                }
            }
		}

        // A forced change outranks the expired flag; grace logins are not consulted in that case.
        if (isForcePasswordChangeNewUser) {
			authSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.RequiredImmediately);
			// Integer.MIN_VALUE milliseconds from the epoch is about 24.8 days before 1970, which
			// is always in the past.
			authSettings.getStatus().setExpirationDate(new Date(Integer.MIN_VALUE));
		} else if (passwordExpired) {
            // a date in the past marks the password as already expired
            authSettings.getStatus().setExpirationDate(new Date(Integer.MIN_VALUE));

            // the remaining grace logins decide whether the change is required right away
			if (authSettings.getStatus().getGraceLogins() <= 0)
				authSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.RequiredImmediately);
			else 
				authSettings.getStatus().setPasswordExpiration(MMAuthenticationStatus.PasswordExpiration.WithinGracePeriod);
		}
	}

	/// <summary>
	/// Attention! it's assumed a account object exists.
	/// </summary>
    public void updateAccountSettingsWithPasswordSelfResetInfo(UserAccount accountLoggedUser, MMUserAccountSettings settings) 
	{
        boolean nonEmptyEmail = false;
        boolean foundQuestion = false, foundAnswer = false, nonEmptyQuestion = false, nonEmptyAnswer = false;

		// gather reset password info
		CdsProperty[] prefs = accountLoggedUser.getPreferences();

		// iterate property by property
		for (int j=0; j < prefs.length; j++) {
            CdsProperty prop = prefs[j];
            String pName = prop.getName();
			if (pName.equals(EMAIL_PRIMARY)) {
                String val = prop.getValue();
                settings.setEmailPrimary(val);
                // A null value from getValue would throw here.
                nonEmptyEmail = val.length() > 0;
            } else if (pName.equals(SECURITY_QUESTION_ONE)) {
                String val = prop.getValue();
                settings.setSecurityQuestion1(val);
                foundQuestion = true;
                nonEmptyQuestion = val.length() > 0;
            }
            else if (pName.equals(SECURITY_QUESTION_ONE_ANSWER)) {
                String val = prop.getValue();
                settings.setSecurityAnswer1(val);
                foundAnswer = true;
                nonEmptyAnswer = val.length() > 0;
            }
        }

        // A missing email or question property leaves its non empty flag false, so the log also
        // fires when the property is absent, not only when it is empty.
        logUnexpectedSetupForPasswordSelfResetIfApplies(nonEmptyEmail, foundQuestion, foundAnswer, nonEmptyQuestion, nonEmptyAnswer);
	}

    public static void logUnexpectedSetupForPasswordSelfResetIfApplies(boolean nonEmptyEmail, boolean foundQuestion, boolean foundAnswer, boolean nonEmptyQuestion, boolean nonEmptyAnswer) {
        if (nonEmptyEmail == false) {
            MMMobile.logMessage("Primary email property exists but doesn't have a value");
        }

        if (nonEmptyQuestion == false) {
            MMMobile.logMessage("Security question property exists but doesn't have a value");
        }
		
		if (nonEmptyAnswer == false) {
            MMMobile.logMessage("Security answer property exists but doesn't have a value");
		}

		// Logs when exactly one of the question and answer properties was seen.
		if (foundQuestion && !foundAnswer || !foundQuestion && foundAnswer) {
            MMMobile.logMessage("Missing either security question or securutiy answer property");
		}
    }

	/// <summary>
	/// Asks the server whether the new password was already used within the given reuse limit. Returns false if the check fails.
	/// </summary>
    public boolean isPasswordAlreadyUsed(String newPassword, int usrDefaultsPswReuseLimit) {
		boolean success = false;
		try {
            UserManagerService umService = new UserManagerService(this.serverConnection.getServerConnection());
            UserAccount useAcct = umService.getUserAccountFor(this.serverConnection.getServerConnection().getCdsHome(), this.serverConnection.login);
			// The result means the password was used, so the "success" name holds the reuse
			// answer, not whether the call worked.
			success = umService.isPasswordUsed(useAcct.getObjectId(), newPassword, usrDefaultsPswReuseLimit);
		}
		catch (Exception e) {
            MMMobile.logMessage("Error when calling WSUserManagerImplService.isPasswordUsed. Default value of 'false' is returned. Error:" + e.getLocalizedMessage());
			// Any failure, including a null account, answers "not used".
			success = false;
		}

		return success;
	}

	/// <summary>
	/// Builds the user defaults from the merged author settings of the CDS home; falls back to plain defaults on error.
	/// </summary>
    public MMUserDefaults getHierarchicalUserDefaults(boolean isAdmin) {
        Map<String, String> hierPairs = new HashMap();

        String complexityKey = getPasswordPropertyFor(PasswordProperty.PasswordComplexity, isAdmin);
        String reuseLmtKey = getPasswordPropertyFor(PasswordProperty.PasswordReuseLimit, isAdmin);
        String minPswKey = getPasswordPropertyFor(PasswordProperty.PasswordMinLength, isAdmin);
        String pswExpirDaysKey = getPasswordPropertyFor(PasswordProperty.PasswordExpireInDays, isAdmin);
        String initialGraceKey = getPasswordPropertyFor(PasswordProperty.InitialGraceLogins, isAdmin);

        IServerConnection ctx = this.serverConnection.getServerConnection();
        AuthorSet set = new AuthorSet(ctx);
		try {
            CdsProperty[] props = set.getMergedAuthorSettings(ctx.getCdsHome());
			// A null props array throws and lands in the catch, which returns plain defaults.
			if (props.length > 0) {
				// the first value found for a name wins
				for (int ppi=0; ppi < props.length; ppi++) {
                    CdsProperty prop = props[ppi];
                    if ( prop != null) {
                        String pName = prop.getName();
                        // Keeps the first occurrence, so the order of the merged settings decides
                        // precedence.
                        if (!hierPairs.containsKey(pName) ) {
                            hierPairs.put(pName, prop.getValue());
                        }
                    }
				}
			}
            // With no configured value, complexity defaults to the admin flag.
            boolean isComplexityRequired = hierPairs.containsKey(complexityKey) ? Boolean.parseBoolean(hierPairs.get(complexityKey)) : isAdmin;
			
			// Admins always enforce complex passwords
			isComplexityRequired = isAdmin ? true : isComplexityRequired;
            MMUserDefaults populatedDefaults = new MMUserDefaults(isComplexityRequired);
			
			// If the parsing above told us the policies we honor them, else we honor what the defaults dictate
			if (hierPairs.containsKey(reuseLmtKey))
                populatedDefaults.setReuseLimit(Integer.parseInt(hierPairs.get(reuseLmtKey)));
			// Any non numeric policy value throws, and the whole method falls back to plain
			// defaults, dropping policies already parsed.
			if (hierPairs.containsKey(minPswKey))
                populatedDefaults.setMinPasswordLength(Integer.parseInt(hierPairs.get(minPswKey)));
			
			// admin passwords are at least 8 characters long
			if (isAdmin && populatedDefaults.getMinPasswordLength() < 8)
				populatedDefaults.setMinPasswordLength(8);
			
			if (hierPairs.containsKey(pswExpirDaysKey))
                populatedDefaults.setExpireInDays(Integer.parseInt(hierPairs.get(pswExpirDaysKey)));
			if (hierPairs.containsKey(initialGraceKey))
                populatedDefaults.setGraceLoginsFromLocation(Integer.parseInt(hierPairs.get(initialGraceKey)));


			return populatedDefaults;
		}
		catch (Exception e) {
            return new MMUserDefaults();
		}
	}
	
	/// <summary>
	/// Records the change password attempt on the logged user's account. After a password change the forced change flag is cleared and
	/// the expiration and grace logins are reset from the defaults; otherwise the grace logins remaining are decremented.
	/// </summary>
	/// <param name="passwordChange"></param>
    public void recordChangePasswordAttempt(boolean passwordChange, boolean isAdmin, MMUserDefaults defaults) {
        ObjectId orgOid = serverConnection.getServerConnection().getCdsHome();
        UserAccount useAcct = null;
        CdsProperty[] prefs = null;

        String forcePasswordChangeKey = this.getPasswordPropertyFor(PasswordProperty.ForcePasswordChangeNewUser, isAdmin);

        try {
            UserManagerService umService = new UserManagerService(this.serverConnection.getServerConnection());
            // A failed fetch is only logged; the null check below stops the method.
            useAcct = umService.getUserAccountFor(orgOid, this.serverConnection.login);
        } catch (Exception e) {
            MMMobile.logMessage("Unexpected error fetching the user account. Error: " + e.getLocalizedMessage());

        }

        if (useAcct == null) {
            MMMobile.logMessage("accountLoggedUser is null, unexpected. Check for other log entries that expand on the error fetching the account.");
			return;
        }

        // Any failed password attempt must record it's being done, ie. decrement grace login by 1
        prefs = useAcct.getPreferences();
        boolean attrUpdated = false;

		// An account with no preferences is never saved, so neither the reset nor the decrement is
		// recorded.
		if (prefs.length > 0) {
			for (int i = 0; i < prefs.length; i++) {
                CdsProperty pr = prefs[i];
                String pName = pr.getName();

                // Clears only an existing forced change flag; a missing flag is not added.
                if (passwordChange && pName.equals(forcePasswordChangeKey)) {
                    pr.setValue("false");
                    attrUpdated = true;
				}
			}
				
			if (passwordChange) {
                setPasswordExpirationFromLocation(defaults, useAcct);
                setPasswordExpirationFromLocation(defaults, useAcct);
                // After a change the grace logins are reset to the full initial value with no
                // decrement.
                setGraceLoginsRemainingFromLocation(defaults, useAcct, prefs, false, isAdmin);
				attrUpdated = true;
			}
			// the password was not changed, so the counter is decremented
			else { // not PasswordChanged
                // Always marks the account for saving, even when the counter was already 0.
                this.decrementGraceLoginsRemainingProperty(defaults, useAcct, isAdmin);
				attrUpdated = true;
			}

			if (attrUpdated) {
				try {
                    UserManagerService userMngService = new UserManagerService(serverConnection.getServerConnection());
                    // A failed save is only logged, and the caller gets no signal.
                    userMngService.saveUserAccount(serverConnection.getServerConnection().getCdsHome(), useAcct);
				} catch (Exception e) {
                    MMMobile.logMessage("Failed to get UserManager. Error: " + e.getLocalizedMessage());
				}
			}
		}
	}
	
	/// <summary>
	/// Sets the password expiration of the account from the defaults, or 90 days if no defaults are given.
	/// </summary>
    public static void setPasswordExpirationFromLocation(MMUserDefaults defaults, UserAccount acctUser) {
		// Used only when defaults are null.
		int usrDefaultsDays = 90;

        if (defaults == null) {
            MMMobile.logMessage("usrDefaults is null, unexpected");
        } else {
            usrDefaultsDays = defaults.getExpireInDays();
        }

        acctUser.setPasswordExpiration(usrDefaultsDays);
	}

    public enum PasswordProperty {
        PasswordComplexity,
        PasswordMinLength,
        PasswordExpireInDays,
        GraceLoginsRemaining,
        InitialGraceLogins,
        PasswordReuseLimit,
        ForcePasswordChangeNewUser;
    }

    public String getPasswordPropertyFor(PasswordProperty pswProperty, boolean isAdmin) {
        String prop = "";
        switch (pswProperty) {
            case PasswordComplexity:
                prop = PSW_COMPLEXITY + (isAdmin ? SUFFIX_ADMINS : "");
                break;
            case PasswordMinLength:
                prop = PSW_MIN_LEN + (isAdmin ? SUFFIX_ADMINS : "");
                break;
            case PasswordExpireInDays:
                prop = PSW_EXPIRE_IN_DAYS + (isAdmin ? SUFFIX_ADMINS : "");
                break;
            case GraceLoginsRemaining:
                // The same name for admins and non admins, unlike every other policy.
                prop = LOGIN_GRACE_LOGIN_REMAINING;
                break;
            case InitialGraceLogins:
                prop = INITIAL_GRACE_LOGINS + (isAdmin ? SUFFIX_ADMINS : "");
                break;
            case PasswordReuseLimit:
                prop = PSW_REUSE_LIMIT + (isAdmin ? SUFFIX_ADMINS : "");
                break;
            case ForcePasswordChangeNewUser:
                prop = FORCE_PSW_CHANGE_NEW_USERS + (isAdmin ? SUFFIX_ADMINS : "");
                break;
        }

        return prop;
    }

	/// <summary>
	/// Decrements the existing grace logins remaining property by 1 (not below 0); if it doesn't exist,
	/// sets it from the defaults decremented by 1.
	/// </summary>
    public void decrementGraceLoginsRemainingProperty(MMUserDefaults defaults, UserAccount acctUser, boolean isAdmin) {
		CdsProperty gracePref = null;
        CdsProperty[] preferences = acctUser.getPreferences();

        String graceRemPropName = this.getPasswordPropertyFor(PasswordProperty.GraceLoginsRemaining, isAdmin);

        if (preferences.length > 0) {
			for (int i=0; i < preferences.length; i++) {
                CdsProperty pr = preferences[i];
				String pName = pr.getName();

				if (pName.equals(graceRemPropName))
					gracePref = pr;
			}
		}

        if (gracePref != null) {
            // A non numeric stored value throws NumberFormatException to the caller.
            int currentGraceLogins = Integer.parseInt(gracePref.getValue());
            currentGraceLogins -= 1;

            // Clamped at 0, e.g. 0 stays 0 and 3 becomes 2.
            gracePref.setValue(String.valueOf(currentGraceLogins >= 0 ? currentGraceLogins : 0));
		} else { // add gracePref
            // When the property is missing it is created from the defaults already decremented,
            // e.g. an initial 3 gives 2.
            setGraceLoginsRemainingFromLocation(defaults, acctUser, preferences, true, isAdmin);
		}
    }

	/// <summary>
	/// Sets the grace logins remaining preference from the defaults (optionally decremented by 1, not below 0), or 3 if no defaults are given.
	/// </summary>
	/// <param name="acctUser"></param>
    public void setGraceLoginsRemainingFromLocation(MMUserDefaults defaults, UserAccount acctUser, CdsProperty[] preferences, boolean decrement, boolean isAdmin) {
		// Fallback used only when defaults are null; it is not decremented.
		int usrDefaultsInitialGraceLogins = 3;

        String graceRemainingPropertyName = this.getPasswordPropertyFor(PasswordProperty.GraceLoginsRemaining, isAdmin);

        if (defaults != null) {
			if (decrement)
                usrDefaultsInitialGraceLogins = defaults.getGraceLoginsFromLocation() - 1;
			else 
                usrDefaultsInitialGraceLogins = defaults.getGraceLoginsFromLocation();
        }
        // Negative results are clamped to 0, e.g. an initial 0 with decrement gives 0, not -1.
        String winningValue = Integer.toString(usrDefaultsInitialGraceLogins < 0 ? 0 : usrDefaultsInitialGraceLogins);
        // The returned array replaces the preferences, since an added property lives only in the
        // new array.
        acctUser.setPreferences(AddOrUpdateProperty(preferences, graceRemainingPropertyName, winningValue));
	}
	
	/// <summary>
	/// Updates the property with the given name, or appends it if it doesn't exist yet.
	/// </summary>
	/// <param name="prefs"></param>
    public static CdsProperty[] AddOrUpdateProperty(CdsProperty[] prefs, String pName, String pValue) {
        CdsProperty[] rv = null;
		// A null array throws here.
		int currentLength = prefs.length;
		
		if (currentLength == 0) {
            CdsProperty prop = new CdsProperty();
            prop.setName(pName);
            prop.setValue(pValue);

            rv = new CdsProperty[]{ prop };
		}
		else { // determine if it's already there
            boolean wasUpdated = false;
			for (int i=0; i < prefs.length; i++) {
                CdsProperty pr = prefs[i];
				// Every property with that name is updated, not only the first.
				if (pr.getName().equals(pName)) {
					pr.setValue(pValue);
					wasUpdated = true;
				}
			}
			
			if (wasUpdated)
				rv = prefs;
			else { // let's take it as new
				// Add an CdsProperty with the content for preferences
				rv = new CdsProperty[currentLength + 1];

				for (int j=0; j < currentLength; j++) {
					rv[j] = prefs[j];
				}

                CdsProperty newPref = new CdsProperty();
				newPref.setName(pName);
				newPref.setValue(pValue);

				rv[rv.length - 1] = newPref;
			}
		}
		
		return rv;
	}
	
}
