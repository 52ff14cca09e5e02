package com.veltaria.mo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 碎屏检测监控点：屏幕四角之一的小圈悬浮窗，被触摸时把自己的序号(0~3)报给检测回调。
 */
public class MonitoringPointsView extends View {

	/**
	 * 监控点序号，0~3 对应 A~D。
	 */
	private int mIndex;
	private MyWindowManager0.detectionCallBack mCallBack;
	private WindowManager.LayoutParams mParams;
	private Paint mPaint = new Paint();

	/**
	 * @param type 监控点类型，调用方固定传 1，只有一种
	 */
	public MonitoringPointsView(Context context, int index, int type, MyWindowManager0.detectionCallBack callBack) {
		super(context);
		mIndex = index;
		mCallBack = callBack;
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 画一个小圈，只有调试模式下窗口不透明时才看得到。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mCallBack != null) {
			mCallBack.onNum(mIndex);
		}
		return true;
	}
}
