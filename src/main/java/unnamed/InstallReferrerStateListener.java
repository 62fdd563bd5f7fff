package unnamed;

public interface InstallReferrerStateListener {

    /**
     * Receives the setup outcome as a response code.
     */
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
