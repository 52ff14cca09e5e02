// Stand-in for the TalkingData SDK's TCAgent: records nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static void onEvent(Context context, String eventId, String label) {
    }
}
