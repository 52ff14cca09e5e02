package com.veltaria.mo.utils.listviewdeleteanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Dismisses list items: visible items are slid out and collapsed, items above the visible
 * area are scrolled past, and all dismissed items are then reported to a {@link DismissCallback}.
 */
public class FlingDismissListener extends AbstractDismissListener {

	/**
	 * The callback to use when items are dismissed.
	 */
	@NonNull
	private final DismissCallback dismissCallback;

	/**
	 * Views being collapsed, to be reset once all animations have finished.
	 */
	@NonNull
	private final Collection<View> pendingViews = new LinkedList<View>();

	/**
	 * Items that have been dismissed that we still have to remove.
	 */
	@NonNull
	private final List<DismissEntry> pendingItems = new LinkedList<DismissEntry>();

	/**
	 * The number of list view animations currently running. We have to wait for the number to be zero
	 * before dispatching any pending view removal events to the callback.
	 */
	private int animationCount;

	/**
	 * A handler to use for posting runnables to delay view updates.
	 */
	@NonNull
	private final Handler handler = new Handler();

	/**
	 * False while visible deleted items are still being animated out.
	 */
	private boolean allVisible = true;

	/**
	 * True if no more deletions are done for any item above visible items.
	 */
	private boolean noneAbove = true;

	/**
	 * Animation duration used for collapsing views and scrolling.
	 */
	private final long collapseDuration;

	/**
	 * The collapse and scroll duration comes from the platform's short animation time, read once
	 * here.
	 */
	public FlingDismissListener(@NonNull final ListAccessor listAccessor, @NonNull final DismissCallback dismissCallback) {
		super(listAccessor);

		this.dismissCallback = dismissCallback;

		this.collapseDuration = listAccessor.getParentView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Delete all items above those in a visible position. Assume deletions
	 * are done from top to bottom.
	 *
	 * @param items items to delete
	 */
	private void deleteAboveVisible(final List<DismissEntry> items) {
		final ListAccessor accessor = getListAccessor();
		// Only the first visible row is measured. Every row above it is assumed to have that same
		// height. If no attached child maps to that position, the rows above are removed without
		// scrolling.
		View firstView = ListViewHelper.findViewAtPosition(accessor, accessor.getFirstVisiblePosition());
		if (firstView == null) {
			noneAbove = true;
			deferDismiss(items);
			return;
		}

		firstView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		int measuredHeight = firstView.getMeasuredHeight();
		// For example, three entries with a measured row height of 120 px scroll 360 px.
		int totalHeight = measuredHeight * items.size();

		getListAccessor().smoothScrollBy(totalHeight, (int) collapseDuration);
		// The removal runs after one scroll duration, once the scroll above has had time to
		// finish.
		handler.postDelayed(new DelayedRemoval(totalHeight, items), collapseDuration);
	}

	protected void finishPendingDismiss() {
		// Both counters must be zero: the collapses counted here and the slide-outs counted in the
		// base class. Otherwise a row that is still moving would be reported and recycled.
		if (animationCount == 0 && getAnimationCount() == 0) {
			// The animation is finished, time to do the work.

			// Reset the view so that they will be in the normal position when the list view recycles them.
			resetViews(pendingViews);
			// Send a delete event for the items that need to be removed.
			removeItems(pendingItems);

			// Reset the swipe-related state.
			pendingViews.clear();
			// The list is cleared only after removeItems has sorted it in place and handed the
			// entries to the callback.
			pendingItems.clear();
		}
	}


	/**
	 * Handles dismissal for the given position.
	 *
	 * @param position position
	 * @param item     item associated with position
	 */
	public void dismissItem(final int position, final Object item) {
		final List<DismissEntry> items = new ArrayList<DismissEntry>();
		items.add(new DismissEntry(position, item));

		dismissItems(items);
	}

	@Override
	protected void resetView(@NonNull final View view) {
		super.resetView(view);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A reset row keeps zero height, so it stays collapsed until something else sets its
		// layout height again.
		lp.height = 0;
		view.setLayoutParams(lp);
	}

	@Override
	protected void dismissView(@NonNull final View view, final DismissEntry item) {
		collapseAnimated(view, item);
	}

	protected void resetViews(@NonNull final Iterable<View> views) {
		for (View view : views) {
			resetView(view);
		}
	}


	/**
	 * Dismiss items. Each item is a {@link DismissEntry}.
	 *
	 * @param items items to dismiss
	 */
	public void dismissItems(final List<DismissEntry> items) {
		dispatchDismissItems(items);
	}

	protected void collapseAnimated(final View view, final DismissEntry item) {
		// Save the item to dismiss it when its animation finishes.
		pendingViews.add(view);
		pendingItems.add(item);

		// The height is animated down to 1, not 0. The height of 0 is applied afterwards by
		// resetView.
		ValueAnimator viewAnimator = ValueAnimator
				.ofInt(view.getHeight(), 1)
				.setDuration(collapseDuration);

		viewAnimator.addUpdateListener(new ViewUpdateListener(view));
		viewAnimator.addListener(new AnimationEndListener());
		viewAnimator.start();
		// Each collapse raises this counter, and AnimationEndListener lowers it.
		// finishPendingDismiss waits for it to reach zero.
		animationCount++;
	}

	public void dispatchDismissItems(final List<DismissEntry> items) {
		final ListAccessor accessor = getListAccessor();
		final int firstVisible = accessor.getFirstVisiblePosition();
		final int lastVisible = accessor.getLastVisiblePosition();

		final List<DismissEntry> dismissEntries = new ArrayList<DismissEntry>();
		final List<DismissEntry> above = new ArrayList<DismissEntry>();

		for (int i = 0; i < items.size(); i++) {
			final DismissEntry item = items.get(i);
			// Every entry goes into exactly one of three groups: visible, below the last visible
			// row, or above the first. The visible group is marked once its slide has started.
			if (firstVisible <= item.position &&
					item.position <= lastVisible) {
				// View of deleted item is visible, animate it.
				if (super.dismissIfVisible(item)) {
					allVisible = false;
				} else {
					// The entry is in the visible range but its view is not attached, so it is
					// removed without animation.
					dismissEntries.add(item);
				}
			} else if (item.position > lastVisible) {
				// View of deleted item is below last visible item.
				dismissEntries.add(item);
			} else {
				// View of deleted item is above first visible item.
				noneAbove = false;

				above.add(item);
			}
		}

		if (dismissEntries.size() != 0) {
			deferDismiss(dismissEntries);
		}

		if (above.size() != 0) {
			deleteAboveVisible(above);
		}
	}

	protected void deferDismiss(final List<DismissEntry> items) {
		pendingItems.addAll(items);

		// Removal is reported now only if no collapse and no above-the-fold scroll is pending.
		// Otherwise AnimationEndListener or DelayedRemoval calls this path later.
		if (allVisible && noneAbove) {
			finishPendingDismiss();
		}
	}


	/**
	 * Removes {@code items} from the list view using the appropriate dismiss callbacks.
	 */
	protected void removeItems(@NonNull final List<DismissEntry> items) {
		if (!items.isEmpty()) {
			// Sort the items.
			final ReverseComparator reverseSortedComparator = new ReverseComparator();
			Collections.sort(items, reverseSortedComparator);

			// Entries are passed to the callback in ascending position order.
			final DismissEntry[] entries = new DismissEntry[items.size()];
			int i = 0;
			for (DismissEntry item : items) {
				entries[i++] = item;
			}

			final ViewGroup listView = getListAccessor().getParentView();
			dismissCallback.onDismiss(listView, entries);
		}
	}

	private static class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		// Animator listener which sets a view's layout height according to the animator value.
		@NonNull
		private final View view;

		ViewUpdateListener(@NonNull final View view) {
			this.view = view;
		}

		@Override
		public void onAnimationUpdate(@NonNull final ValueAnimator valueAnimator) {
			final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// The animator was built with ofInt, so its value is always an Integer.
			layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
			view.setLayoutParams(layoutParams);
		}
	}

	private class AnimationEndListener extends AnimatorListenerAdapter {
		@Override
		public void onAnimationEnd(@NonNull final Animator animation) {
			animationCount--;
			if (animationCount == 0) {
				allVisible = true;
			}
			finishPendingDismiss();
		}
	}

	private class DelayedRemoval implements Runnable {
		// Runnable to run after actions to scroll to top have been started
		// and deletions of hidden items can be done.

		private int totalHeight = 0;
		private List<DismissEntry> items = null;

		/**
		 * Constructor used to communicate the height that has to be scrolled.
		 *
		 * @param totalHeight height that was scrolled to top
		 * @param items       items that are to be deleted
		 */
		DelayedRemoval(final int totalHeight, final List<DismissEntry> items) {
			this.totalHeight = totalHeight;
			this.items = items;
		}

		@Override
		public void run() {
			final ListAccessor listAccessor = FlingDismissListener.this.getListAccessor();
			// The list scrolls back by the same distance with a 1 ms duration, so it ends up where
			// it started before the removed rows are reported.
			listAccessor.smoothScrollBy(-totalHeight, 1);
			// This is cleared before deferDismiss so that it can finish the dismissal when nothing
			// else is pending.
			noneAbove = true;
			deferDismiss(items);
		}

	}

	/**
	 * Comparator used to sort dismisses by ascending position.
	 */
	private static final class ReverseComparator implements Serializable, Comparator<DismissEntry> {
		@Override
		public int compare(final DismissEntry lhs, final DismissEntry rhs) {
			if (lhs.position < rhs.position) {
				return -1;
			} else if (lhs.position == rhs.position) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Item dismiss data: a position and its item.
	 */
	public static class DismissEntry<DeleteItem> {
		/**
		 * Stays -1 only if an entry is created without a position.
		 */
		public int position = -1;
		public DeleteItem item;

		/**
		 * Creates item.
		 *
		 * @param position the position of the dismiss entry.
		 * @param item     the dismiss item.
		 */
		public DismissEntry(final int position, final DeleteItem item) {
			this.position = position;
			this.item = item;
		}

	}
}
