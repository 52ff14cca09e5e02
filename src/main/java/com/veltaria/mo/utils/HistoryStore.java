package com.veltaria.mo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.veltaria.mo.base.MoApplication;

import java.util.Arrays;
import java.util.List;

public class HistoryStore {

    public static void clearHistory() {
        // Clears the whole "data" preferences file, not only the history key.
        MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void addHistory(String ps) {
        saveHistory(ps);
    }

    public static List<String> getHistory() {
        String[] str = loadHistoryArray();

        // Returns null when nothing is stored; the array always has 10 slots, so short histories
        // end in null entries.
        return null == str ? null : Arrays.asList(str);
    }

    /**
     * 保存历史纪录到 SharedPreferences
     *
     * @param ps
     */
    private static void saveHistory(String ps) {
        // 编码解决中文
        ps = Base64.encodeToString(ps.getBytes(), 10);
        SharedPreferences sp = MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        String preference_file_name = sp.getString("preferences_file_name", "");
        int count = 0;
        StringBuilder nex = new StringBuilder();
        String temp[] = preference_file_name.split("/");
        if (null != temp) {
            // Only the first 10 stored entries are kept, so adding to a full list drops the
            // oldest.
            for (int i = 0; i < 10 && i < temp.length; i++) {
                nex.append(temp[i] + "/");
                if (temp[i].equals(ps)) {
                    count += 1;
                }
            }
        }
        // count>0 存在该字符串
        boolean saveSuccess_searchPSrecord = count > 0 ? false : true;
        // A duplicate is not moved to the front; the list stays unchanged.
        if (!TextUtils.isEmpty(ps) && saveSuccess_searchPSrecord == true) {
            // Newest entries go first, so the list reads most recent to oldest.
            nex.insert(0, ps + "/");
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("preferences_file_name", nex.toString());
            editor.commit();
        }
    }

    // 从SharedPreferences里面读出历史纪录,若存在就恢复,若不存在,返回空
    private static String[] loadHistoryArray() {
        // 最多读取10条历史纪录
        String[] records = new String[10];
        int ii = 0;
        SharedPreferences sp = MoApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE);
        String preference_file_name = sp.getString("preferences_file_name", "");
        if (!preference_file_name.equals("")) {
            String temp[] = preference_file_name.split("/");
            for (int i = 0; i < 10 && i < temp.length; i++) {
                // URL_SAFE matches the alphabet used when saving.
                byte[] bt = Base64.decode(temp[i], Base64.URL_SAFE);
                records[ii++] = new String(bt);
            }
        } else {
            records = null;
        }

        return records;
    }
}
