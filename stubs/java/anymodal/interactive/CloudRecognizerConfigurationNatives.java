/*
 * Stand-in engine (not product code): CloudRecognizerConfiguration, a Config: the dictation servers
 * (DictationEngineInfo states), the client details and the settings by name. Unset settings read
 * as "" / 0 / false, the connection details as "{}" (CloudFactory sets them to a JSON object of the
 * inputs it was built from).
 */
package anymodal.interactive;

import anymodal.Handles;
import com.talmezo.cds.interactive.ClientDetails;
import com.talmezo.cds.interactive.CloudRecognizerConfiguration;
import com.talmezo.cds.interactive.DictationEngineInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CloudRecognizerConfigurationNatives {
    /** A cloud recognizer configuration. */
    public static final class Config {
        public final Map<String, Object> values = new HashMap<>();
        public List<DictationEngineInfoNatives.Engine> addresses = new ArrayList<>();
        public DictationEngineInfoNatives.Client client;
    }

    private CloudRecognizerConfigurationNatives() {
    }

    static Config config(CloudRecognizerConfiguration self) {
        return Handles.get(self);
    }

    static DictationEngineInfo[] getCloudRecognizerAddresses(CloudRecognizerConfiguration self) {
        return config(self).addresses.stream().map(e -> Handles.wrap(DictationEngineInfo.class, e)).toArray(DictationEngineInfo[]::new);
    }

    static void setCloudRecognizerAddresses(CloudRecognizerConfiguration self, DictationEngineInfo[] cloudRecognizerAddresses) {
        config(self).addresses = new ArrayList<>();
        for (DictationEngineInfo e : cloudRecognizerAddresses)
            config(self).addresses.add(Handles.get(e));
    }

    static ClientDetails getClientDetails(CloudRecognizerConfiguration self) {
        return Handles.wrap(ClientDetails.class, config(self).client);
    }

    static void setClientDetails(CloudRecognizerConfiguration self, ClientDetails clientDetails) {
        config(self).client = Handles.get(clientDetails);
    }

    static void setCloudCallTimeout(CloudRecognizerConfiguration self, int cloudCallTimeout) {
        config(self).values.put("CloudCallTimeout", cloudCallTimeout);
    }

    static void setCloudConnectAttempts(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("CloudConnectAttempts", value);
    }

    static void setCloudConnectionRetryIntervalInSeconds(CloudRecognizerConfiguration self, int cloudRetryInterval) {
        config(self).values.put("CloudConnectionRetryIntervalInSeconds", cloudRetryInterval);
    }

    static void setCloudConnectionTimeout(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("CloudConnectionTimeout", value);
    }

    static void setLoadBalancingClientsImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingClientsImportance", value);
    }

    static void setLoadBalancingCpuImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingCpuImportance", value);
    }

    static void setLoadBalancingMemoryImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingMemoryImportance", value);
    }

    static void setLoadBalancingNumCandidates(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("LoadBalancingNumCandidates", value);
    }

    static void setLoadBalancingPingImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingPingImportance", value);
    }

    static void setLoadBalancingRecognizerImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingRecognizerImportance", value);
    }

    static void setLoadBalancingUserImportance(CloudRecognizerConfiguration self, float value) {
        config(self).values.put("LoadBalancingUserImportance", value);
    }

    static void setRecordingStrategy(CloudRecognizerConfiguration self, int recordingStrategy) {
        config(self).values.put("RecordingStrategy", recordingStrategy);
    }

    static void setTimeLimitToContactCloudServers(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("TimeLimitToContactCloudServers", value);
    }

    static void setSocketReconnectTimeout(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("SocketReconnectTimeout", value);
    }

    static void setChannel(CloudRecognizerConfiguration self, String channel) {
        config(self).values.put("Channel", channel);
    }

    static String getChannel(CloudRecognizerConfiguration self) {
        return (String) config(self).values.getOrDefault("Channel", "");
    }

    static void setSelectionMethodology(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("SelectionMethodology", value);
    }

    static int getSelectionMethodologyInt(CloudRecognizerConfiguration self) {
        return (Integer) config(self).values.getOrDefault("SelectionMethodology", 0);
    }

    static void setConnectParallel(CloudRecognizerConfiguration self, boolean connectParallel) {
        config(self).values.put("ConnectParallel", connectParallel);
    }

    static boolean getConnectParallel(CloudRecognizerConfiguration self) {
        return (Boolean) config(self).values.getOrDefault("ConnectParallel", false);
    }

    static void setConnectionDetails(CloudRecognizerConfiguration self, String connectionDetails) {
        config(self).values.put("ConnectionDetails", connectionDetails);
    }

    static String getConnectionDetails(CloudRecognizerConfiguration self) {
        return (String) config(self).values.getOrDefault("ConnectionDetails", "{}");
    }

    static void setUsingLegacyCloud(CloudRecognizerConfiguration self, boolean value) {
        config(self).values.put("UsingLegacyCloud", value);
    }

    static boolean getUsingLegacyCloud(CloudRecognizerConfiguration self) {
        return (Boolean) config(self).values.getOrDefault("UsingLegacyCloud", false);
    }

    static void setSlowPingResponseThreshold(CloudRecognizerConfiguration self, int value) {
        config(self).values.put("SlowPingResponseThreshold", value);
    }

    static int getSlowPingResponseThreshold(CloudRecognizerConfiguration self) {
        return (Integer) config(self).values.getOrDefault("SlowPingResponseThreshold", 0);
    }
}
