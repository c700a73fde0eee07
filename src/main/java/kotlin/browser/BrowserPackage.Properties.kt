package kotlin.browser

import kotlin.dom.createDocument
import org.w3c.dom.Document

/**
 * Stays null until document is assigned, because the getter never stores its result.
 */
var _document: Document? = null

var document: Document
    get() {
        val d = _document
        // Without an installed document a fresh one is created on every access
        return if (d == null) createDocument() else d
    }
    set(value) {
        _document = value
    }
