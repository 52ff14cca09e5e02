// Stand-in for TMS-lite's result record: a JSON object read by key.
package com.tencent.tmsecurelite.commom;

import org.json.JSONObject;

public class DataEntity extends JSONObject {
}
