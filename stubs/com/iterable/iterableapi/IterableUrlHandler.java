// Stand-in for the Iterable CRM SDK (com.iterable:iterableapi), which the registry does not serve.
package com.iterable.iterableapi;

import android.net.Uri;

public interface IterableUrlHandler {
    boolean handleIterableURL(Uri uri, IterableActionContext context);
}
