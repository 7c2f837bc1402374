package com.edmodo.app.model.pref

/**
 * Marks a [SharedPrefKey] meant to be kept across resets. Nothing reads this marker:
 * [SharedPref.clearUserFile] empties the whole USER file on sign-out, marked keys and tokens
 * included.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class ShouldNotBeCleared
