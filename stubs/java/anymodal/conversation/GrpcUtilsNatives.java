/* Stand-in engine (not product code): the process-wide CA certificate path. */
package anymodal.conversation;

public final class GrpcUtilsNatives {
    private static String caCertificatePath_;

    private GrpcUtilsNatives() {
    }

    static synchronized String getCaCertificatePath() {
        return caCertificatePath_;
    }

    public static synchronized void setCaCertificatePath(String path) {
        caCertificatePath_ = path;
    }
}
