/*
 * Holds one set of arguments and a target fragment, and hands them unchanged to the target's
 * openBoxCallable when call() runs, so the box-opening work can be handed to any Callable executor
 * and its result comes back as an Object.
 */
package com.daldavo.locker.ui;

import java.util.concurrent.Callable;

/**
 * 延迟调用包装器
 * 保存调用参数，在 call() 时转交给目标对象执行
 */
public final class DeferredCall implements Callable {
    private final PickupFragment target;
    private final String label;
    private final long timeout;
    private final String tag;
    private final boolean enabled;

    public DeferredCall(PickupFragment target, String label, long timeout, String tag, boolean enabled) {
        this.target = target;
        this.label = label;
        this.timeout = timeout;
        this.tag = tag;
        this.enabled = enabled;
    }

    @Override
    public Object call() throws Exception {
        return target.openBoxCallable(label, timeout, tag, enabled);
    }
}
