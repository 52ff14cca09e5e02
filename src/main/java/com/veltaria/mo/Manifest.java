/*
 * Keeps the push-message permission name as a string constant inside a nested permission class.
 */
package com.veltaria.mo;

public final class Manifest {
        public static final class permission {
                //不能修改以下内容
                //Application包名+".permission.JPUSH_MESSAGE"
                public static final String JPUSH_MESSAGE
                        = "com.veltaria.mo.permission.JPUSH_MESSAGE";
        }
}
