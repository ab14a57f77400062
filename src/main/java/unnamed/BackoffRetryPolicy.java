package unnamed;

public class BackoffRetryPolicy implements RetryPolicy {
    public static final int DEFAULT_TIMEOUT = 15 * 1000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;
    private int timeout;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public BackoffRetryPolicy() {
        this(DEFAULT_TIMEOUT, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);
    }

    public BackoffRetryPolicy(int timeout, int maxRetries, float backoffMultiplier) {
        this.timeout = timeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeout;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error identifying the last request failure.
     * @throws RequestError In the event that the retry could not be performed (for example if we
     *                      ran out of attempts), the passed in error is thrown.
     */
    @Override
    public void retry(RequestError error) throws RequestError {
        retryCount++;
        timeout += (timeout * backoffMultiplier);
        if (!canRetry()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean canRetry() {
        return retryCount <= maxRetries;
    }
}
