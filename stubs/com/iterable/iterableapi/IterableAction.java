// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
package com.iterable.iterableapi;

public class IterableAction {
    private final String type;
    private final String data;

    public IterableAction(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
