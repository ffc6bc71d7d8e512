/*
 * The wrapped list is held, not copied, and each iterator() call takes its own copy, so a walk
 * sees the list as it was when the walk began.
 */
package com.alvovia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates a snapshot of a list from its last element to its first (top of a stack first), so
 * the list may change while it is walked; the iterator's remove takes the element out of the list.
 */
public class SafeList<T> implements Iterable<T> {
    private final List<T> list;

    public SafeList(List<T> list) {
        this.list = list;
    }

    @Override
    public Iterator<T> iterator() {
        // Only the copy is walked, so elements added during the walk are not visited and removed
        // ones still are.
        final List<T> snapshot = new ArrayList<T>(list);
        return new Iterator<T>() {
            // Starts one past the end and counts down, so for [a, b, c] next gives c, then b, then
            // a.
            private int index = snapshot.size();
            private T current;

            @Override
            public boolean hasNext() {
                return index > 0;
            }

            @Override
            public T next() {
                if (index <= 0) {
                    throw new NoSuchElementException();
                }
                current = snapshot.get(--index);
                return current;
            }

            @Override
            public void remove() {
                // Calling remove without a new next, or twice in a row, throws.
                if (current == null) {
                    throw new IllegalStateException();
                }
                // Removes the first element of the list that equals current, so with duplicates it
                // may take a different position from the one walked.
                list.remove(current);
                current = null;
            }
        };
    }
}
