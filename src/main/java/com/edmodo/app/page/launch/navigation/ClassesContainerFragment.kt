/*
 * Hosts TeacherClassesTabFragment as a child fragment in the classesContainer view.
 */
package com.edmodo.app.page.launch.navigation

import android.os.Bundle
import android.view.View
import com.edmodo.androidlibrary.R
import com.edmodo.app.base.BaseFragment

/**
 * The classes tab of a teacher: holds the classes and what's-due pages (TeacherClassesTabFragment).
 */
class ClassesContainerFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_classes_container

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child fragment manager already holds the restored child, so a new
        // one is added only when the container is empty.
        if (childFragmentManager.findFragmentById(R.id.classesContainer) == null) {
            childFragmentManager.beginTransaction().replace(R.id.classesContainer, TeacherClassesTabFragment()).commit()
        }
    }
}
