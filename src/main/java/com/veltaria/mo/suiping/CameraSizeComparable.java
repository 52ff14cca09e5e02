/*
 * Orders camera sizes by width alone, smallest first when used for sorting, so sizes of equal
 * width compare as equal.
 */
package com.veltaria.mo.suiping;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * FileName: CameraSizeComparable.java
 * 
 * @Description: 按宽度比较相机尺寸
 */
public class CameraSizeComparable implements Comparator<Camera.Size> {

	@Override
	public int compare(Camera.Size lhs, Camera.Size rhs) {
		Integer lhsw = lhs.width;
		Integer rhsw = rhs.width;
		return lhsw.compareTo(rhsw);

	}
}
