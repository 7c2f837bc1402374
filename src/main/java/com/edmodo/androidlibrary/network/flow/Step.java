package com.edmodo.androidlibrary.network.flow;

/**
 * One entry of a request flow's queue: a request builder, a handler, or a bundle marker.
 */
public interface Step {
}
