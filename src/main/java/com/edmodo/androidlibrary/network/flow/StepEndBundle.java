/*
 * Single-value enum, so every bundle end in a flow's queue is this one shared marker.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Marks where a bundle of requests that run at the same time ends.
 */
enum StepEndBundle implements Step {
    INSTANCE
}
