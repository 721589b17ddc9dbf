/*
 * Generic one-method callback that receives a single value of type T.
 */
package com.pritatix.sdk.callback;

public interface Callable<T> {
    void call(T data);
}
