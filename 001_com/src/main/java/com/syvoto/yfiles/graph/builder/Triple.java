package com.syvoto.yfiles.graph.builder;

import java.util.Objects;

/**
 * Generic class that stores three elements.
 */
class Triple<T1, T2, T3> {
    private final T1 first;
    private final T2 second;
    private final T3 third;

    /**
     * Creates a new data structure with the specified values.
     * 
     * @param first the first element
     * @param second the second element
     * @param third the third element
     */
    public Triple(T1 first, T2 second, T3 third) {
        this.first = first;
        this.second = second;
        this.third = third;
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

    /**
     * Gets the third value.
     */
    public T3 getThird() {
        return this.third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a plain Triple.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        @SuppressWarnings("rawtypes")
        Triple<?, ?, ?> triple = (Triple)obj;
        // Objects.equals lets any element be null; two triples of nulls are equal.
        return Objects.equals(this.first, triple.first) && Objects.equals(this.second, triple.second) && Objects.equals(this.third, triple.third);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, so triples work as keys of hash maps and sets.
        return Objects.hash(first, second, third);
    }
}
