/*
 * Hides the floating window while a call rings or is in progress, and restarts FloatWindowService
 * once the phone is idle again. Each broadcast first records in a static flag whether it was the
 * outgoing-call broadcast. It then reads the current call state from TelephonyManager. The flag
 * decides only whether the idle state restarts the service.
 */
package com.veltaria.mo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.veltaria.mo.service.FloatWindowService;
import com.veltaria.mo.utils.FloatWindowManager;

/**
 * Description: 广播接受者：监听呼出和呼入电话，通话时移除悬浮窗口，挂断后重新启动悬浮窗服务
 */
public class PhoneBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static so the value outlives the receiver object, which the system may create anew for each
     * broadcast.
     */
    private static boolean incomingCall = false;//默认是呼出电话
    private static String savedNumber = null;
    private  Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        //拨电话（呼出）
        if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            incomingCall = false;
            //移除悬浮窗口
            FloatWindowManager.removeAllViews();//如果正在呼出电话就移除悬浮窗口，
        }else{
            //接电话（呼入）；
            incomingCall = true;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The state is read live rather than from the intent extras, so the branch reflects the
        // phone at delivery time.
        switch (telephony.getCallState()){
            case TelephonyManager.CALL_STATE_RINGING://接电话的过程中；
                //移除悬浮窗口
                FloatWindowManager.removeAllViews();
                break;
            case TelephonyManager.CALL_STATE_IDLE://完成/挂断电话；
                // An idle state seen during the outgoing-call broadcast itself does not restart
                // the service; idle seen during any other broadcast does.
                if(incomingCall){
                    Intent flowIntent =new Intent(this.context.getApplicationContext(),FloatWindowService.class);
                    this.context.startService(flowIntent);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://正在打电话
                //移除悬浮窗口
                FloatWindowManager.removeAllViews();//正在通话时移除悬浮窗口
                break;
        }
    }
}
