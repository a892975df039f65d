/*
 * Computes its value with create on the first get, under a lock shared by every Lazy. A null
 * result makes the next get call create again.
 */
package com.base.log.support;

public abstract class Lazy<T> {

    private T value;

    public final T get() {
        if (this.value == null) {
            synchronized (Lazy.class) {
                if (this.value == null) {
                    this.value = create();
                }
            }
        }
        return this.value;
    }

    abstract T create();
}
