/*
 * Reports once whether the jlatexmath engine is present and prepares it at most once.
 */
package com.edmodo.library.ui.richtext.core.module

import android.content.Context
import ru.noties.jlatexmath.JLatexMathAndroid

/**
 * The LaTeX engine used to draw formulas in rich text: whether it is present, and its one-time
 * set-up.
 */
object EdmLaTeXSupport {

    /**
     * Whether the LaTeX engine is on the class path; without it formulas stay as text.
     */
    @JvmField
    val HAS_SUPPORT: Boolean = try {
        // Passing false looks the class up without running its static initialisation.
        Class.forName("org.scilab.forge.jlatexmath.TeXFormula", false, EdmLaTeXSupport::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    @Volatile
    private var initialized = false

    /**
     * Lets the engine read its fonts and symbol tables from the application's assets; later calls
     * do nothing.
     */
    @Synchronized
    fun init(context: Context) {
        // Checked under the lock, so concurrent first calls set the engine up once. Without the
        // engine, init does nothing.
        if (HAS_SUPPORT && !initialized) {
            // The application context is passed, whatever context the caller gives.
            JLatexMathAndroid.init(context.applicationContext)
            initialized = true
        }
    }
}
