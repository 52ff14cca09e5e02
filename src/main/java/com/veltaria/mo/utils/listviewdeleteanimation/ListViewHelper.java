package com.veltaria.mo.utils.listviewdeleteanimation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Contains helper methods as needed by this package. Most are used to simplify
 * dealing with the maze of view- and positions-related methods of the {@link android.widget.ListView}
 * class.
 */
public class ListViewHelper {
	/**
	 * Obtains the position of a view in a {@link android.widget.ListView}, not
	 * counting header views.
	 *
	 * @param accessor list accessor
	 * @param view     view for which the position is to be found
	 */
	public static int getPositionOffset(@NonNull final ListAccessor accessor, @NonNull final View view) {
		// Subtracting the header count makes the first adapter row 0 whatever headers precede it.
		return accessor.getPosition(view) - accessor.getHeaderViewsCount();
	}

	/**
	 * Finds the view associated with a given item position, null if no item was found.
	 *
	 * @param accessor the list accessor.
	 * @param position the position of the view to find.
	 */
	@Nullable
	public static View findViewAtPosition(@NonNull final ListAccessor accessor, final int position) {
		// Only attached children are scanned, so an off-screen position yields null. The loop
		// stops at the first match.
		View resultView = null;

		int childCount = accessor.getChildCount();
		for (int i = 0; i < childCount && resultView == null; i++) {
			final View child = accessor.getChildAt(i);

			if (child != null && getPositionOffset(accessor, child) == position) {
				resultView = child;
			}
		}

		return resultView;
	}
}
