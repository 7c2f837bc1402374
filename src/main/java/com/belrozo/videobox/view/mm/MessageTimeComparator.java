/*
 * Orders message items by ascending sortTime only, returning 0 on equal times without comparing
 * timestamps; appendFailedComments uses it to sort failed comments.
 */
package com.belrozo.videobox.view.mm;

import java.util.Comparator;

final class MessageTimeComparator implements Comparator {
    final MMCommentsAdapter adapter;
    MessageTimeComparator(MMCommentsAdapter outer) {
        adapter = outer;
    }

    @Override
    public int compare(Object first, Object second) {
        // The raw Comparator casts both arguments, so a non-MMMessageItem throws
        // ClassCastException.
        return compare((MMMessageItem) first, (MMMessageItem) second);
    }

    private static int compare(MMMessageItem first, MMMessageItem second) {
        if (first.sortTime < second.sortTime) {
            return -1;
        }
        if (first.sortTime > second.sortTime) {
            return 1;
        }
        return 0;
    }
}
