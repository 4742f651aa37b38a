package com.syvoto.yfiles.graph.builder;

import java.util.Objects;

/**
 * Generic class that stores two elements.
 */
class Pair2<T1, T2> {
    private final T1 first;
    private final T2 second;

    /**
     * Instantiates a new default pair.
     * 
     * @param first the first element
     * @param second the second element
     */
    Pair2(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Gets the first value.
     */
    public T1 getFirst() {
        return this.first;
    }

    /**
     * Gets the second value.
     */
    public T2 getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact-class comparison, as in Triple, keeps equals symmetric with subclasses.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        @SuppressWarnings("rawtypes")
        Pair2 pair2 = (Pair2)obj;
        // Null elements are allowed; equality is per element.
        return Objects.equals(this.first, pair2.first) && Objects.equals(this.second, pair2.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
