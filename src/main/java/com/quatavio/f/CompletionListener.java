/*
 * Callback with no arguments, called when some work has completed.
 */
package com.quatavio.f;

public interface CompletionListener {
    void onComplete();
}
