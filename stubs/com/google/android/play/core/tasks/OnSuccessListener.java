package com.google.android.play.core.tasks;

/** Stand-in for Play's task listener, part of the in-app update service's stand-in. */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
