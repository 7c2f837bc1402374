package com.belrozo.videobox.view.mm;

import java.util.Comparator;

/**
 * Orders items by sortTime only; equal sortTimes compare as equal, with no timestamp tiebreak.
 */
final class MessageTimeComparator implements Comparator {
    /**
     * Stored but never read by the comparison.
     */
    final MMCommentsAdapter adapter;
    MessageTimeComparator(MMCommentsAdapter outer) {
        adapter = outer;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compare((MMMessageItem) obj, (MMMessageItem) obj2);
    }

    private static int compare(MMMessageItem msg, MMMessageItem msg2) {
        if (msg.sortTime < msg2.sortTime) {
            return -1;
        }
        if (msg.sortTime > msg2.sortTime) {
            return 1;
        }
        return 0;
    }
}
