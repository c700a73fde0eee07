/*
 * Builds an Actor whose receive delegates every message to a lambda.
 */
package com.jalbebex.actors

fun actor(f: Any?.() -> Any?) : Actor = object : Actor {
    // The message becomes the lambda's receiver, referenced inside as this.
    override fun receive(m: Any?): Any? = f(m)
}
