/*
 * Adapts a ListView to ListAccessor by forwarding each call to the ListView method of the same
 * name, so this package's dismiss classes can read positions, children and header counts, and
 * scroll, through the interface alone.
 */
package com.veltaria.mo.utils.listviewdeleteanimation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A {@link ListAccessor} backed by a {@link ListView}. Provides basic view / position functionality.
 */
public class ListViewWrapper implements ListAccessor {
	/**
	 * The actual list view instance used by this object.
	 */
	@NonNull
	private final ListView listView;

	public ListViewWrapper(@NonNull final ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getPosition(@NonNull final View view) {
		// This is the ListView's raw position, which counts header views;
		// ListViewHelper.getPositionOffset subtracts getHeaderViewsCount from it.
		return listView.getPositionForView(view);
	}

	@Override
	@Nullable
	public View getChildAt(final int index) {
		return listView.getChildAt(index);
	}

	@Override
	@NonNull
	public ViewGroup getParentView() {
		// The parent view is the list itself, so the dismiss code reads width and context from it.
		return getListView();
	}

	@Override
	public void smoothScrollBy(final int distance, final int duration) {
		listView.smoothScrollBy(distance, duration);
	}

	@Override
	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	@Override
	public int getLastVisiblePosition() {
		return listView.getLastVisiblePosition();
	}

	@Override
	public int getChildCount() {
		return listView.getChildCount();
	}

	@Override
	public int getHeaderViewsCount() {
		return listView.getHeaderViewsCount();
	}

	/**
	 * Returns the wrapped list view.
	 */
	@NonNull
	public ListView getListView() {
		return listView;
	}
}
