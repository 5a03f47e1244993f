package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

public final class l_2 implements Supplier {
    public final int a;

    public l_2(int i) {
        this.a = i;
    }

    @Override
    public final Object get() {
        // Tag 0 yields a new WeakSafeReadWriteLock on every call; any other tag yields a new
        // PaddedLock.
        switch (this.a) {
            case 0:
                return new Striped.WeakSafeReadWriteLock();
            default:
                return new Striped.PaddedLock();
        }
    }
}
