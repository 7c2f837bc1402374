/*
 * Bit flags that are combined with or; VIEW, at 0, sets no bit.
 */
package com.edmodo.app.constant

object PreviewAbility {
    const val VIEW = 0
    const val ATTACH = 1
    const val SAVE_TO_LIBRARY = 2
    const val SAVE_TO_DEVICE = 4
    /**
     * 7 is 1 | 2 | 4: attach plus both save flags.
     */
    const val SAVE_OR_ATTACH = 7
    const val EDIT = 8

    const val SAVE = SAVE_TO_LIBRARY or SAVE_TO_DEVICE
    const val SAVE_OR_EDIT = SAVE or EDIT
}
