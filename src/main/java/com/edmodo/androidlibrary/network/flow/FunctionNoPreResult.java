package com.edmodo.androidlibrary.network.flow;

/**
 * Interface describing the function that is applied to a chained request flow. This version is for
 * when a preceding result is requested, but none is given. Instead, a Void is given instead and
 * must be ignored.
 *
 */
public interface FunctionNoPreResult<Out> extends Function<Void, Out> {

    /**
     * Method to apply the desired function to the chained request flow.
     *
     * @return The result of the function application.
     * @throws Exception Something bad has happened as a result of the function application.
     */
    Out apply() throws Exception;

    /**
     * Ignores the Void preceding result and delegates to {@link #apply()}.
     */
    @Override
    default Out apply(final Void in) throws Exception {
        // The Void argument is always discarded, so this type can stand wherever a Function of
        // Void is expected.
        return apply();
    }

}
