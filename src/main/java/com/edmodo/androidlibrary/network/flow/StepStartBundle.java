/*
 * Single-value enum, so every bundle start in the queue is this one shared marker.
 */
package com.edmodo.androidlibrary.network.flow;

/**
 * Marks where a bundle of requests that run at the same time begins.
 */
enum StepStartBundle implements Step {
    INSTANCE
}
