// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
package com.iterable.iterableapi;

public class IterableActionContext {
    public final IterableAction action;

    public IterableActionContext(IterableAction action) {
        this.action = action;
    }
}
