// Stand-in for TMS-lite's rubbish-clean progress observer.
package com.tencent.tmsecurelite.optimize;

public interface IRubbishCleanObserver {
    void onCleanStart();

    void onCleanProgressChanged(long cleanedSize, int progress);

    void onCleanFinished();
}
