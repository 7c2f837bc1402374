/*
 * Contract for view holders that bind one value of type T.
 */
package com.edmodo.app.page.common.view

interface EdmodoViewHoldable<T> {
    fun setData(data: T)
}
