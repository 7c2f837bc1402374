/*
 * Copies Robolectric's build-system properties and replaces only the merged manifest and resource
 * package paths, so every other setting comes from the normal build.
 */
package com.edmodo.app

import org.robolectric.RobolectricTestRunner
import java.util.Properties

/**
 * Runs a test class in the parents flavour: the build's second manifest and resource package
 * (tools/android-resources.sh, target/android/parents), whose application package
 * com.edmodo.parents makes Edmodo.isClassroomApp false. Code and R stay the classroom build's.
 */
class ParentsTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun getBuildSystemApiProperties(): Properties = Properties().apply {
        // The copy comes first, so the two setProperty calls override the inherited values.
        putAll(super.getBuildSystemApiProperties())
        setProperty("android_merged_manifest", "target/android/parents/AndroidManifest.xml")
        setProperty("android_resource_apk", "target/android/parents/resources.ap_")
    }
}
