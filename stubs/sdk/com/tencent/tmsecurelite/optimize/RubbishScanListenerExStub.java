// Stand-in for TMS-lite's rubbish-scan listener base that callers extend.
package com.tencent.tmsecurelite.optimize;

public abstract class RubbishScanListenerExStub implements IRubbishScanListenerEx {
}
