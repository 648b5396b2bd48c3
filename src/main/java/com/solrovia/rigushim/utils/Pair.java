/*
 * Subclasses android.util.Pair so that create returns this type, not the platform's.
 */
package com.solrovia.rigushim.utils;

public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }

    public static <A, B> Pair<A, B> create(A first, B second) {
        return new Pair<>(first, second);
    }
}
