package com.edmodo.app.model.datastructure.notifications

import android.os.Parcelable

/**
 * What a notification is about: a post, a reply, a grade, an assignment, a quiz, an event, a
 * group, a connection or a submission. Screens cast it to the class the notification's type
 * implies.
 */
interface NotificationTarget : Parcelable
