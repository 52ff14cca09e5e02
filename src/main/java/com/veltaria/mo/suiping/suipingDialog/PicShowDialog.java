/*
 * Shows a picture in a dialog and closes it on its own after a short delay, with the picture
 * coming from a Bitmap, an encoded byte array or a content Uri. Each setter fills the ImageView
 * looked up in onCreate, so it must be called after the dialog has been shown, and then posts a
 * delayed dismiss on the Handler created with the dialog. Tapping the picture closes the dialog at
 * once and, when a Uri was given through setUri, passes it to a VIEW intent so another app can
 * open it.
 */
package com.veltaria.mo.suiping.suipingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PicShowDialog extends Dialog implements android.view.View.OnClickListener{

	private ImageView imgShow;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the dialog and the
	 * delayed dismiss tasks run there.
	 */
	private Handler handler = new Handler();
	Uri mUri;
	WindowManager mWindowManager;
	private Context mContext;
	public PicShowDialog(Context context) {
		super(context, R.style.myDialog);
		mContext = context;
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_showpic);
		init();
	}

	private void init() {
		// 获得resource编号
		imgShow = (ImageView) findViewById(R.id.img_show);
		imgShow.setOnClickListener(this);
	}

	public void setBitMap(final Bitmap bitmap) {
		imgShow.setImageBitmap(bitmap);
		handler.postDelayed(new Runnable() {
			public void run() {
				// The bitmap handed in is recycled when the timer fires, so the caller must not
				// use it after the 2.5 seconds have passed.
				bitmap.recycle();
				dismiss();
			}

		}, 2500);
	}

	public void setByte(byte[] bs) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
		int time = 2000;
		Matrix matrix = new Matrix();
		// The image is turned 90 degrees only when the brand string equals "samsung" exactly;
		// createBitmap then returns a rotated, filtered copy, so a 640×480 image becomes 480×640.
		if (MoApplication.getInstance().getBrand().equals("samsung")) {
			matrix.preRotate(90);
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		imgShow.setImageBitmap(bitmap);
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}

		}, time);
	}

	public void setUri(Uri uri) {
        mUri = uri;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size; the stream is closed and opened again
		// afterwards because that pass has consumed it.
		options.inJustDecodeBounds = true;
		try {
			final int screenWidth = mWindowManager.getDefaultDisplay().getWidth() * 3/5;
			InputStream in = mContext.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			final int h = options.outHeight;
			final int w = options.outWidth;
			// The target width is three fifths of the screen: on a 1080-pixel screen that is 648,
			// and a 3000×4000 image gives scaledHeight 4000*648/3000 = 864 and inSampleSize
			// 3000/648 = 4 by integer division, so the decoder subsamples by 4 in each dimension.
			final int scaledHeight = h*screenWidth/w;
			int beWidth = w / screenWidth;
			options.inSampleSize = beWidth;
			options.outWidth = screenWidth;
			options.outHeight = scaledHeight;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			in = mContext.getContentResolver().openInputStream(uri);
			final Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			imgShow.setImageBitmap(bmp);
			handler.postDelayed(new Runnable() {
				public void run() {
					bmp.recycle();
					dismiss();
				}

			}, 2000);
		} catch (Exception e) {
			// Any failure while opening, reading or decoding the Uri closes the dialog right away.
			dismiss();
		}
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The dialog closes first; after setBitMap or setByte, where no Uri is stored, the tap
		// does nothing more.
		dismiss();
		if (mUri == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.VIEW", null);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(mUri);
		mContext.startActivity(intent);
	}
	
	
}
