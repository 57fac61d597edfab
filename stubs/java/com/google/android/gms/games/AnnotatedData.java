// Stand-in for Play Games (a sign-in service and a game's server, not rebuilt): one local player, state in memory.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T mData;

    AnnotatedData(T data) {
        mData = data;
    }

    public T get() {
        return mData;
    }
}
