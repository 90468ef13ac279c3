/*
 * A Volley retry policy with one fixed timeout and no retries: retry rethrows the error at once,
 * so the first failure ends the request.
 */
package app.products.panel;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class FixedTimeoutRetryPolicy implements RetryPolicy {

    private int timeoutMs;

    public FixedTimeoutRetryPolicy(int timeout) {
        this.timeoutMs = timeout;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return 0;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
