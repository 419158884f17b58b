package pelmelin.core.verification;

/**
 * Interface to handle success/failure result
 */
public interface AuthenticationResultListener {
    /**
     * Receives the token or code that the handler forwards to its server.
     */
    void onComplete(String token);

    void onError(String errorMessage);

    void onCancel();
}
