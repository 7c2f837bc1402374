package com.edmodo.androidlibrary.network.flow;

import com.edmodo.androidlibrary.network.EdmodoRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to hold the result of a bundle request chain. An object of this type is the result of
 * {@link RequestFlowBase#allResults()}.
 *
 */
public class BundleResult {

    private Map<String, Object> mResults;

    private boolean mAnyRequestsFailed;

    /**
     * Constructor. For system use only.
     */
    public BundleResult() {
        // Synchronized because requests in a bundle can finish on different threads and write
        // their results at the same time.
        this.mResults = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    void putResult(final EdmodoRequest request, final Object result) {
        // Keyed by class name, so two requests of the same class in one bundle overwrite each
        // other; use a string key to keep both.
        this.mResults.put(request.getClass().getName(), result);
    }

    void putResult(final String key, final Object result) {
        this.mResults.put(key, result);
    }

    /**
     * Returns the result of the {@link EdmodoRequest} that has the same Class as the parameter
     * passed in.
     *
     * @param cls Class of the {@link EdmodoRequest} we want the results for.
     *
     * @return Result of the {@link EdmodoRequest}.
     */
    public <T> T getResult(final Class<? extends EdmodoRequest<T>> cls) {
        // Missing keys give null; the unchecked cast fails only when the caller uses the value as
        // the wrong type.
        Object retval = this.mResults.get(cls.getName());
        return (T) retval;
    }

    /**
     * Returns the result mapped to the key passed in.
     *
     * @param key Key that maps to the result.
     *
     * @return Result mapped to the key.
     */
    public <T> T getResult(final String key) {
        Object retval = this.mResults.get(key);
        return (T) retval;
    }

    /**
     * Checks to see if there are any errors in the requests that were executed in the bundle.
     *
     * @return True if an error exist; false otherwise.
     */
    public boolean isAnyRequestsFailed() {
        return this.mAnyRequestsFailed;
    }

    /**
     * The flag starts false and is set by the flow, not by putResult.
     */
    void setAnyRequestsFailed(final boolean anyRequestsFailed) {
        this.mAnyRequestsFailed = anyRequestsFailed;
    }

}
