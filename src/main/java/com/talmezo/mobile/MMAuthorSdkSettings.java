package com.talmezo.mobile;

/** The SDK's own settings of an author, kept in the author setting mmMobile.Settings. */
public class MMAuthorSdkSettings {
    /** Whether the toolbar shows the record button on the right (the default) or on the left. */
    public boolean mRightSideRecordButton = true;
}
