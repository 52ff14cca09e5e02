/*
 * Declares a device-admin receiver with no overrides, so every admin callback keeps
 * DeviceAdminReceiver's default behavior.
 */
package com.veltaria.mo.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminManageReceiver extends DeviceAdminReceiver {
}
