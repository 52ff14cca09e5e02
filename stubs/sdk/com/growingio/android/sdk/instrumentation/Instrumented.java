// Stand-in for the GrowingIO SDK's Instrumented marker: an annotation with no effect.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
