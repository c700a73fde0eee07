// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
// Holds the in-app messages queued for this user; showing one with consume removes it.
package com.iterable.iterableapi;

import java.util.ArrayList;
import java.util.List;

public class IterableInAppManager {
    private final List<IterableInAppMessage> messages = new ArrayList<>();
    public final List<IterableInAppMessage> shown = new ArrayList<>();

    public synchronized List<IterableInAppMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized void removeMessage(IterableInAppMessage message) {
        messages.remove(message);
    }

    public synchronized void showMessage(IterableInAppMessage message, boolean consume,
                                         IterableUrlHandler clickCallback, IterableInAppLocation location) {
        shown.add(message);
        if (consume) {
            messages.remove(message);
        }
    }
}
