/*
 * Two static helpers for network state: one reports whether the active network is connected, and
 * the other shows a dialog that offers to open the wireless settings screen.
 */
package com.veltaria.mo.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class NetworkUtils
{
	
	/**
	 * 检查网络是否连接
	 */
	public static boolean isNetworkConnected(Context context)
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != cm)
			{
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (null != info)
				{
					// The network must report isConnected and be in the CONNECTED state; no
					// service, no active network or any thrown exception all give false.
					if (info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		
		return false;
	}
	
	@SuppressLint("NewApi")
	public static void showNetworkSettingsDialog(final Context context)
	{
		// Any exception while building or showing the dialog is swallowed, so on failure the call
		// shows nothing.
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(context.getResources().getString(R.string.tips));
			builder.setMessage(context.getResources().getString(R.string.net_msg));
			builder.setNegativeButton(context.getResources().getString(R.string.net_cancle), new DialogInterface.OnClickListener()
					{
						@Override
						@Instrumented
						public void onClick(DialogInterface dialog, int which)
						{
							VdsAgent.onClick(this, dialog, which);
							dialog.cancel();
						}
					});
			
			// The settings button closes the dialog before it starts the system wireless settings
			// screen with the caller's context.
			builder.setPositiveButton(context.getResources().getString(R.string.net_setting), new DialogInterface.OnClickListener()
						{
							@Override
							@Instrumented
							public void onClick(DialogInterface dialog, int which)
							{
								VdsAgent.onClick(this, dialog, which);
								dialog.dismiss();
								Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(wifiIntent);
							}
						});
			android.app.AlertDialog dialog = builder.create();
			// AlertDialog instances are shown through VdsAgent.showDialog; the direct show call
			// covers any other dialog type.
			if (!(dialog instanceof AlertDialog))
			{
				dialog.show();
			}
			else
			{
				VdsAgent.showDialog(dialog);
			}
		}
		catch (Exception e)
		{}
	}
	
}
