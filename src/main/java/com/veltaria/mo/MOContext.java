/*
 * Holds the constants and static state shared across the app: click-gesture codes, shortcut and
 * list item IDs, setting keys, key positions and notification IDs. Integer settings are read and
 * written through getSetting and setSetting in the "setting" preferences file. pressEffect and
 * cameraShutEffect give sound and vibration feedback. They use a SoundPool and a Vibrator that are
 * created on first use and kept in static fields. cleanResource releases the pools and clears the
 * fields, so the next effect call builds new ones.
 */
package com.veltaria.mo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

public class MOContext {
    public static final String BASE_URL = "http://www.mo-service.example/";

    /**
     * Click-gesture codes, numbered 0 to 2.
     */
    public static final int APP_INVOKE_DOUBLE_CLICK = 0;
    public static final int APP_INVOKE_SINGLE_CLICK = 1;
    public static final int APP_INVOKE_LONG_CLICK = 2;

    public static final String ID_ON_LIGHT = "sc_on_light";
    public static final String ID_LOCK_SCREEN = "sc_lock_screen";
    public static final String ID_CLEAN_SYS = "sc_clean_sys";
    public static final String ID_TAKE_SCREEN = "sc_take_screen";
    public static final String ID_TAKE_RECORD = "sc_take_record";
    public static final String ID_TAKE_PHOTO = "sc_take_photo";

    /**
     * Setting keys. getSetting answers SHAKING and VOICE with fixed values instead of reading them
     * from preferences.
     */
    public static final String REVER="rever";
    public static final String SHAKING="shaking";
    public static final String VOICE="voice";

    public static final String NOTIFY="notify";

    public static final String L_INVOKE_TYPE= "l_invoke";
    public static final String R_INVOKE_TYPE= "r_invoke";

    public static final String L_2_INVOKE_TYPE= "l_3_invoke";
    public static final String L_3_INVOKE_TYPE= "r_4_invoke";

    public static String HUAWEI_EMT8 = "HUAWEI";
    public static String SAMSUNG = "SAMSUNG";
    public static String REDMID_NOTE3 = "Redmi Note 3";
    public static String XIAOMI = "XIAOMI";

    /**
     * Preference keys per key side (L or R) and click kind. Keys are matched as exact strings, so
     * the capital P in L_DK_VPI's value is part of that key.
     */
    public static final String L_SK_VPI = "l_sk_vpi";
    public static final String L_DK_VPI = "l_dk_vPi";
    public static final String L_LK_VPI = "l_lk_vpi";

    public static final String R_SK_VPI = "r_sk_vpi";
    public static final String R_DK_VPI = "r_dk_vpi";
    public static final String R_LK_VPI = "r_lk_vpi";

    /**
     * Mutable process-wide globals. They are not persisted, so they return to these initial values
     * whenever the process restarts.
     */
    public static int model = 1;
    public static boolean debug_widow = false;
    public static int method = 1;
    public static int currentTemplate = 0;

    public static boolean DEBUG_MODE = false;

    public static int DEBUG_LEVEL = 1;

    /**
     * shortcut_item_sz copies slidmenu_listitem_sz once, during class initialization, so a later
     * assignment to either field does not change the other.
     */
    public static int slidmenu_listitem_sz = 6;
    public static int shortcut_item_sz = slidmenu_listitem_sz;
    public static final String SETTING = "setting";
    public static final int SCREEN_ON = 1;
    public static final int SCREEN_OFF = 0;
    /**
     * Holds SCREEN_ON (1) or SCREEN_OFF (0) and starts as SCREEN_ON.
     */
    public static int SCREEN_STATUS = SCREEN_ON;

    public static final int MO_REC_NOTIFY_ID = 1101;
    public static final int MO_CARMERA_NOTIFY_ID = 1102;

    public static final String TNOTIFY="TTNOTIFY";
    public static final String shortcut_packname_prefix="_I_think_none_will_use_this_packname__1024__";
    public static final String shortcut_classname_prefix="_I_think_none_will_use_this_classname__1024__";

    public static final String SL_ITEMID_SHORTCUT="shortcut";
    public static final String SL_ITEMID_ACTIVITY="activity";
    public static final String SL_ITEMID_GAME="game";
    public static final String SL_ITEMID_RANKING="ranking";
    public static final String SL_ITEMID_TASK="task";
    /**
     * Each is passed both as the priority argument of SoundPool.load and as the sound ID given to
     * play.
     */
    public static final int soundId = 1;
    public static final int soundId2 = 2;

    public  static final String UPDATE_ACTION = "android.intent.action.UPDATEMO";

    /**
     * These are created on first use by pressEffect and cameraShutEffect and reset to null by
     * cleanResource. A null field means the next call builds a new instance.
     */
    public static SoundPool sp = null;
    public static SoundPool cameraShuttSp = null;
    public static Vibrator vibrator = null;

    public final static int REC_STA_IDLE = 0;
    public final static int REC_STA_RECORDING = 1;

    public static String app_id = "YOUR_APP_ID";
    public static String app_key = "YOUR_APP_KEY";

    // 分别对应L键和R键
    public  static final int KEY_POS_L = 0;
    public  static final int KEY_POS_R = 1;
    /**
     * Positions 2 and 3 follow the L and R positions 0 and 1. KEY_POS is the string key name for
     * such a position.
     */
    public static final int KEY_POS_2= 2;
    public static final int KEY_POS_3= 3;
    public static final String KEY_POS = "key_pos";


    public static boolean  getDebugwindow() {
        return debug_widow;
    }

    /**
     * Returns 1 for SHAKING and 0 for VOICE without opening the stored values. Any other key is
     * read as an int from the "setting" file and defaults to 1 when absent. A key holding a
     * non-int value makes SharedPreferences.getInt throw ClassCastException.
     */
    public static int getSetting(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(SETTING,
                Context.MODE_APPEND);

        if(key.equals(SHAKING)) {
            return 1;
        }else if (key.equals(VOICE)) {
            return 0;
        }
        else {
            return pref.getInt(key, 1);
        }
    }

    /**
     * Gives the same fixed answers for SHAKING and VOICE, but other keys fall back to defv instead
     * of 1. For example, getSetting(ctx, "x", 5) returns 5 until setSetting stores a value for
     * "x".
     */
    public static int getSetting(Context context, String key , int defv) {
        SharedPreferences pref = context.getSharedPreferences(SETTING,
                Context.MODE_APPEND);

        if(key.equals(SHAKING)) {
            return 1;
        }else if (key.equals(VOICE)) {
            return 0;
        }
        else  {
            return pref.getInt(key, defv);
        }
    }

    /**
     * commit writes synchronously on the calling thread before returning, so a following
     * getSetting sees the new value.
     */
    public static void setSetting(Context context, String key, int setting) {

        SharedPreferences pref = context.getSharedPreferences(SETTING,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, setting);
        editor.commit();
    }


    /**
     * Plays the tock sound when VOICE reads as 1 and vibrates when SHAKING reads as 1. Both checks
     * go through getSetting with default 1.
     */
    public static void pressEffect(Context context) {

        //音效
        if(getSetting(context, VOICE,1) == 1){
            // The pool holds one stream and is built only once. Later calls reuse it until
            // cleanResource clears it.
            if(sp == null){
                sp = new SoundPool(1, AudioManager.STREAM_SYSTEM,5);
                sp.load(context, R.raw.tock,soundId);
            }
            AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int audioMaxVolumn =audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            int volumnCurrent =audioManager.getStreamVolume(AudioManager.STREAM_RING);
            // Playback volume follows the ring stream's level as a fraction of its maximum. For
            // example, level 5 of a maximum of 7 gives about 0.71 for both channels, played at
            // priority 0, with no loop and at rate 1.
            float volumnRatio =(float)volumnCurrent/audioMaxVolumn;
            //播放音效
            sp.play(soundId,volumnRatio,volumnRatio,0,0,1);
        }

        //震动
        if(getSetting(context, SHAKING,1) == 1){
            if(vibrator == null){
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // The pattern alternates off and on times in milliseconds: wait 100, then vibrate 200.
            // Repeat index -1 plays it once.
            long[] pattern = {100, 200};
            vibrator.vibrate(pattern, -1);
        }

    }

    /**
     * Follows the same steps as the sound half of pressEffect, but with the shoot sound, its own
     * pool and no setting check.
     */
    public static void cameraShutEffect(Context context) {
        if(cameraShuttSp == null){
            cameraShuttSp = new SoundPool(1, AudioManager.STREAM_SYSTEM,5);
            cameraShuttSp.load(context,R.raw.shoot,soundId);
        }
        AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int audioMaxVolumn =audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int volumnCurrent =audioManager.getStreamVolume(AudioManager.STREAM_RING);
        float volumnRatio =(float)volumnCurrent/audioMaxVolumn;
        //播放音效
        cameraShuttSp.play(soundId,volumnRatio,volumnRatio,0,0,1);
    }

    /**
     * The pools are released and the fields cleared, so later use after this creates new pools.
     */
    public static void cleanResource() {
        if(sp != null) {
            sp.release();
            sp = null;
        }

        if(cameraShuttSp != null) {
            cameraShuttSp.release();
            cameraShuttSp = null;
        }
    }

    public static int getDebug_level()
    {
        return DEBUG_LEVEL;
    }

    /**
     * Lowers DEBUG_LEVEL by one per call but never below 0. For example, 1 becomes 0, and further
     * calls leave it at 0.
     */
    public static void minusDebug_level()
    {
        if(DEBUG_LEVEL>0)
            --DEBUG_LEVEL;
    }
	
}
