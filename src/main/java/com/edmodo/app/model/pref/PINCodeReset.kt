package com.edmodo.app.model.pref

/**
 * Marks a [SharedPrefKey] of the account state (tokens, enterprise account, school) that a PIN
 * code reset renews. Nothing reads this marker.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class PINCodeReset
