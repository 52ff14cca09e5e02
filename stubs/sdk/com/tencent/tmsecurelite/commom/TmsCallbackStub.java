// Stand-in for TMS-lite's callback base that callers extend.
package com.tencent.tmsecurelite.commom;

public abstract class TmsCallbackStub implements ITmsCallback {
}
