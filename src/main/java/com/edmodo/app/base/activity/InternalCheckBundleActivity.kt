/*
 * Guards every activity against intent extras that fail to unparcel.
 */
package com.edmodo.app.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.edmodo.app.util.ExceptionLogUtil

/**
 * BaseActivity which checks that the extras of its intent can be read.
 */
abstract class InternalCheckBundleActivity : AppCompatActivity() {

    /**
     * Extras that cannot be unparcelled (a class from another build, a damaged parcel) would crash
     * the first read of any of them; the activity reports them, drops them so that the rest of
     * its creation reads defaults, and closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Bundle unparcels lazily, so size forces the whole read and surfaces any failure
            // here.
            intent?.extras?.size()
        } catch (e: RuntimeException) {
            ExceptionLogUtil.log(IllegalStateException("Unreadable extras for ${javaClass.name}", e))
            // finish does not stop subclass onCreate code, which now reads an empty bundle.
            intent.replaceExtras(Bundle())
            finish()
        }
    }
}
