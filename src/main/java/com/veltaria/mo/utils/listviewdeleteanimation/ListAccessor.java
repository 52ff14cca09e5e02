package com.veltaria.mo.utils.listviewdeleteanimation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * An interface for objects that need to access a list-view-like object.
 * Implement this to make one of the other classes in this package work with other types
 * of list view.
 */
public interface ListAccessor {
	/**
	 * Returns the parent view of this accessor.
	 */
	@NonNull
	ViewGroup getParentView();

	/**
	 * Returns the number of header rows. Positions returned by getPosition include these headers.
	 */
	int getHeaderViewsCount();

	/**
	 * Returns the position of a view.
	 *
	 * @param view view for which the position is requested
	 */
	int getPosition(@NonNull View view);

	/**
	 * Returns a child view by its index.
	 *
	 * @param index index of the child
	 */
	@Nullable
	View getChildAt(int index);

	/**
	 * Returns the number of child views.
	 */
	int getChildCount();

	/**
	 * Returns the item index of the first visible view.
	 */
	int getFirstVisiblePosition();

	/**
	 * Returns the item index of the last visible view.
	 */
	int getLastVisiblePosition();

	/**
	 * Performs a smooth scroll by a given amount.
	 *
	 * @param distance     distance to scroll
	 * @param duration     duration of the scroll animation, in milliseconds
	 */
	void smoothScrollBy(int distance, int duration);
}
