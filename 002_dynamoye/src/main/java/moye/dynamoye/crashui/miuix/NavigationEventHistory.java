/*
 * Value type pairing a current index with a merged history list, with equality, hashing and
 * printing built on both fields. The constructor fixes the index at -1 and the list at the empty
 * list. It then checks that the index lies within the list's bounds, or is -1 when the list is
 * empty, and throws IllegalArgumentException otherwise.
 */
package moye.dynamoye.crashui.miuix;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class NavigationEventHistory {
    public final int currentIndex;
    public final List mergedHistory = EmptyList.INSTANCE;

    public NavigationEventHistory() {
        this.currentIndex = -1;
        // The list starts empty, so the constructor returns here, and -1 is accepted as the index
        // for an empty history.
        if (this.mergedHistory.isEmpty()) {
            return;
        }
        String s = "Invalid 'NavigationEventHistory' state:  'currentIndex' must be within the bounds of 'mergedHistory' (or -1 if empty). Received: currentIndex = '-1', bounds = '"
                + new IntRange(0, this.mergedHistory.size() - 1) + "'.";
        throw new IllegalArgumentException(s);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj != null && NavigationEventHistory.class == obj.getClass()) {
            NavigationEventHistory other = (NavigationEventHistory) obj;
            if (this.currentIndex != other.currentIndex) {
                return false;
            } else if (!Intrinsics.areEqual(this.mergedHistory, other.mergedHistory)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // For example, the empty list hashes to 1 and Integer.hashCode(-1) is -1, so the result is
        // 1 + (-1 * 31) = -30.
        return this.mergedHistory.hashCode() + (Integer.hashCode(this.currentIndex) * 31);
    }

    @Override
    public final String toString() {
        return "NavigationEventHistory(currentIndex=" + this.currentIndex +
                ", mergedHistory=" + this.mergedHistory + ")";
    }
}
