package com.edmodo.app.model.pref

/**
 * Marks a [SharedPrefKey] whose value must stay plain text in the preference file. SharedPref
 * stores every value as plain text, so nothing reads this marker.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class DoNotEncrypt
