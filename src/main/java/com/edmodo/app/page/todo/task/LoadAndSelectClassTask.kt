/*
 * Loads the user's group memberships and custom classes, merges their names into one list and a
 * name-to-class map, and stores both on the activity. The map is stored only when a selected name
 * is among the loaded ones. Both requests start before either is awaited, so they run in parallel.
 * Results are then read in a fixed order: memberships first, then custom classes.
 */
package com.edmodo.app.page.todo.task

import com.edmodo.app.model.datastructure.planner.GenericClass
import com.edmodo.app.model.network.OneAPI
import com.edmodo.library.core.kotlin.asyncIO
import com.edmodo.library.core.kotlin.withUI
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.loadAndSelectClassTask(
        activity: TaskCreationActivity,
        selectedClassNames: List<String>
) {
    val groupMembershipDeferred = asyncIO { OneAPI.service.getGroupMemberships(1) }
    val customClassesDeferred = asyncIO { OneAPI.service.getCustomClasses() }

    val groupMembershipsResponse = groupMembershipDeferred.await()
    val customClassesResponse = customClassesDeferred.await()

    val classNames = ArrayList<String>()
    val classIds = HashMap<String, GenericClass>()
    val groupMemberships = groupMembershipsResponse?.data
    groupMemberships?.forEach { groupMembership ->
        groupMembership ?: return@forEach
        groupMembership.name?.let {
            classNames.add(it)
            classIds[it] = groupMembership
        }
    }
    val customClasses = customClassesResponse?.data
    customClasses?.forEach { customClass ->
        customClass ?: return@forEach
        customClass.name?.let {
            classNames.add(it)
            // A custom class named like a group membership replaces that map entry, while the name
            // is listed twice.
            classIds[it] = customClass
        }
    }

    val firstClassName = selectedClassNames.firstOrNull { className ->
        classNames.any { it == className }
    }
    // If no selected name matches, the activity keeps its previous list and map.
    if (!firstClassName.isNullOrEmpty()) {
        // The activity fields are assigned on the UI thread.
        withUI {
            // Save classList in activity variables
            activity.mClassNameList = classNames
            activity.mClassMap = classIds
        }
    }
}
