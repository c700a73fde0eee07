// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
package com.iterable.iterableapi;

/**
 * Holds the push integration name and the in-app, custom-action and URL handlers set on its
 * Builder; any left unset stays null.
 */
public class IterableConfig {
    public final String pushIntegrationName;
    public final IterableInAppHandler inAppHandler;
    public final IterableCustomActionHandler customActionHandler;
    public final IterableUrlHandler urlHandler;

    private IterableConfig(Builder b) {
        pushIntegrationName = b.pushIntegrationName;
        inAppHandler = b.inAppHandler;
        customActionHandler = b.customActionHandler;
        urlHandler = b.urlHandler;
    }

    public static class Builder {
        private String pushIntegrationName;
        private IterableInAppHandler inAppHandler;
        private IterableCustomActionHandler customActionHandler;
        private IterableUrlHandler urlHandler;

        public Builder setPushIntegrationName(String name) {
            pushIntegrationName = name;
            return this;
        }

        public Builder setInAppHandler(IterableInAppHandler handler) {
            inAppHandler = handler;
            return this;
        }

        public Builder setCustomActionHandler(IterableCustomActionHandler handler) {
            customActionHandler = handler;
            return this;
        }

        public Builder setUrlHandler(IterableUrlHandler handler) {
            urlHandler = handler;
            return this;
        }

        public IterableConfig build() {
            return new IterableConfig(this);
        }
    }
}
