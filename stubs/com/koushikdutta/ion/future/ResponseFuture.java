package com.koushikdutta.ion.future;

import java.util.concurrent.Future;

/** Stand-in for Ion's ResponseFuture (the Ion library is not served): the pending result of a request. */
public interface ResponseFuture<T> extends Future<T> {
}
