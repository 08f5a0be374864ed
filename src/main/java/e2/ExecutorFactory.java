package e2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/** Makes the push SDK's request queues (over HttpURLConnection, nothing cached on disk). */
public class ExecutorFactory {
    private static final ExecutorFactory INSTANCE = new ExecutorFactory();

    public static ExecutorFactory getInstance() {
        return INSTANCE;
    }

    /** A queue with [threads] network threads; the caller starts it. */
    public RequestQueue newRequestQueue(int threads) {
        return new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), threads);
    }
}
