package com.edmodo.app.model.datastructure

/**
 * The parent's own streams (children and associations) out of a list of stream containers,
 * dropping empty entries.
 */
fun List<ParentStreamSource?>?.toSourceList(): List<ParentStreamSource> =
        orEmpty().filterNotNull().filter { it.isParentChannel }
