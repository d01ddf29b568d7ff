/*
 * Wraps one AsyncResult from recognition and exposes its first alternative. addResult must be
 * called before any getter, since most of them read index 0 of getResultAlternatives without
 * checks. The JSON-detail helpers parse that alternative's detail string and turn any failure into
 * null, 0 or false after logging.
 */
package com.talmezo.mobile;

import com.jalmevan.xcalibur.util.JsonObject;
import com.jalmevan.xcalibur.util.JsonParser;
import com.talmezo.cds.interactive.AsyncResult;
import com.talmezo.cds.interactive.AsyncResultAlternative;

import org.json.JSONObject;

public class MMResultObject {

    public int audioLength;
    public String audioTagName;
    public String audioTagUserData;
    protected AsyncResult mAsyncResult;

    public MMResultObject() {
    }

    public boolean isPhraseComplete() {
        try {
            // If the parsed detail is not a JSON object (objectValue is null), the phrase counts
            // as complete. A missing key or a parse failure yields false.
            JsonObject detail = JsonParser.parse(mAsyncResult.getResultAlternatives()[0].getDetail()).objectValue();
            if (detail == null)
                return true;
            return detail.getBooleanValue("isPhraseComplete", false);
        }catch (Exception e) {

            e.printStackTrace();

        }
        return false;
    }

    public float getConfidence() {
        return mAsyncResult.getResultAlternatives()[0].getConfidence();
    }

    public String getText() {
        return mAsyncResult.getResultAlternatives()[0].getText();
    }

    public String getDetail() {
        return mAsyncResult.getResultAlternatives()[0].getDetail();
    }

    public String getField() {
        return mAsyncResult.getResultAlternatives()[0].getFieldId();
    }

    public String getFieldType() {
        return mAsyncResult.getResultAlternatives()[0].getFieldType();
    }

    /**
     * Uses org.json here, unlike isPhraseComplete, which uses the xcalibur parser. A missing field
     * or bad JSON is logged and returns null.
     */
    public String getStringValueFromJsonDetail( String field ) {
        try {
            AsyncResultAlternative alternative = mAsyncResult.getResultAlternatives()[0];
            String detail = alternative.getDetail();
	    JSONObject json = new JSONObject( detail );
	    return json.getString( field );
        } catch( Exception e ) {
            MMMobile.logMessage( e.getLocalizedMessage() );
            return null;
        }
    }

    /**
     * A missing field gives null, which parseInt rejects; that is caught and turned into 0, so 0
     * cannot be told apart from a stored zero.
     */
    public int getIntValueFromJsonDetail( String field ) {
        try {
            return Integer.parseInt( getStringValueFromJsonDetail( field ) );
        } catch( Exception e ) {
            MMMobile.logMessage( e.getLocalizedMessage() );
            return 0;
        }
    }

    public double getStartTime() {
        return mAsyncResult.getStartTime();
    }

    protected void addResult(AsyncResult result) {
        mAsyncResult = result;
    }


    protected String getCommandIdFromJsonDetail() {
	return getStringValueFromJsonDetail("commandId");
    }

    protected int getNumTokensFromJsonDetail() {
	return getIntValueFromJsonDetail("numTokens");
    }

    protected String getRangeTextFromJsonDetail() {
	return getStringValueFromJsonDetail("rangeText");
    }

    protected Boolean isPartial(){
        return isPartialAlternative(getBestAlternative());
    }

    protected AsyncResultAlternative getBestAlternative(){
        return mAsyncResult.getResultAlternatives()[0];
    }

    protected Boolean isPartialAlternative(AsyncResultAlternative result){
        // Only an exact "PARTIAL" field type counts; null or other case gives false.
        return "PARTIAL".equals(result.getFieldType());
    }

    /**
     * Adds the integer audioLength to the start time; for example, start 1000.0 with audioLength
     * 250 gives 1250.0.
     */
    protected double utteranceEndTimeMs(){
        return mAsyncResult.getStartTime() + audioLength;
    }

    protected int getResultId() {
        return mAsyncResult.getResultId();
    }

    @Override
    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) + ":  " +
                "confidence=" + getConfidence() + "  " +
                "text=" + getText()+ "  " +
                "field=+" + getField() + "  " +
                "detail=+" + getDetail();
    }

}
