/*
 * Three generic result callbacks: success only, failure only, or both, with S and F typing the
 * result and the failure reason.
 */
package com.tellalin.sdk.listeners;

/**
 * Result callbacks of asynchronous SDK work.
 */
public interface Callbacks {
    interface WithOnlySuccess<T> {
        void onSuccess(T result);
    }

    interface WithOnlyFailure<F> {
        void onFailure(F reason);
    }

    interface WithSuccessAndFailure<S, F> {
        void onSuccess(S result);

        void onFailure(F reason);
    }
}
