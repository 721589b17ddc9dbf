// Stand-in for the relocated Guava ImmutableList: a small unmodifiable List with of() and copyOf().
package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ImmutableList<E> extends AbstractList<E> {
    private final List<E> items;

    private ImmutableList(Collection<? extends E> items) {
        this.items = new ArrayList<>(items);
    }

    @SafeVarargs
    public static <E> ImmutableList<E> of(E... items) {
        // Null elements are kept here; Guava's of and copyOf throw NullPointerException on them.
        return new ImmutableList<>(Arrays.asList(items));
    }

    public static <E> ImmutableList<E> copyOf(Collection<? extends E> items) {
        return new ImmutableList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
