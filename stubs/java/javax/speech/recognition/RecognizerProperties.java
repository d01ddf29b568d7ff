/* Stand-in for the JSAPI 1.0 API (not product code): the properties of a recognizer. */
package javax.speech.recognition;

import java.beans.PropertyVetoException;

import javax.speech.EngineProperties;

public interface RecognizerProperties extends EngineProperties {
    float getCompleteTimeout();

    void setCompleteTimeout(float timeout) throws PropertyVetoException;

    float getConfidenceLevel();

    void setConfidenceLevel(float level) throws PropertyVetoException;

    float getIncompleteTimeout();

    void setIncompleteTimeout(float timeout) throws PropertyVetoException;

    int getNumResultAlternatives();

    void setNumResultAlternatives(int num) throws PropertyVetoException;

    float getSensitivity();

    void setSensitivity(float sensitivity) throws PropertyVetoException;

    float getSpeedVsAccuracy();

    void setSpeedVsAccuracy(float speedVsAccuracy) throws PropertyVetoException;

    boolean isResultAudioProvided();

    void setResultAudioProvided(boolean audio) throws PropertyVetoException;

    boolean isTrainingProvided();

    void setTrainingProvided(boolean trainingProvided) throws PropertyVetoException;
}
