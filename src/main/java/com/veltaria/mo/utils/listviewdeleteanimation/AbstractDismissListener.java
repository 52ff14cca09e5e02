package com.veltaria.mo.utils.listviewdeleteanimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.view.ViewHelper;

/**
 * Base for list dismissal. Visible rows are slid out here, and subclasses finish the job in
 * dismissView once a slide ends. The parent view must already have a context when this is
 * constructed, because the constructor reads its resources and view configuration.
 */
public abstract class AbstractDismissListener {

	/**
	 * The touch slop of the view configuration.
	 */
	private final int touchSlop;

	/**
	 * Resulting fling velocity has to be larger than this threshold to trigger a deletion
	 * (measured in pixels / second).
	 */
	private final int flingThreshold;

	/**
	 * The maximum fling velocity used.
	 */
	private final int maxFlingVelocity;

	/**
	 * Animation duration used for sliding views out.
	 */
	private final long animDuration;

	/**
	 * The accessor used to communicate with the list view.
	 */
	@NonNull
	private final ListAccessor accessor;

	// Mutable fields.

	/**
	 * The width of the list view managed by this callback, used as the slide-out distance.
	 */
	private int viewWidth = 1;

	/**
	 * Number of slide-out animations still running. It is raised in dismissIfVisible and lowered
	 * when each slide ends.
	 */
	private int pendingAnimations;

	/**
	 * The pending item to dismiss, if any.
	 */
	private FlingDismissListener.DismissEntry pendingItem = null;

	/**
	 * The number of items remaining to be deleted from the list view associated with this listener.
	 */
	private int remaining = -1;

	private boolean enabled = true;

	protected AbstractDismissListener(@NonNull final ListAccessor accessor) {
		Context context = accessor.getParentView().getContext();
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// The platform minimum fling speed is scaled up sixteen times. For example, a scaled
		// minimum of 50 px/s gives a threshold of 800 px/s.
		flingThreshold = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animDuration = accessor.getParentView().getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

		this.accessor = accessor;
	}

	private void slideOut(@NonNull final View view, final FlingDismissListener.DismissEntry entry, final boolean toRight) {
		// viewWidth starts at 1, so the first slide reads the parent width. If the parent has not
		// been laid out yet and reports 0, the value stays below 2 and is read again on the next
		// slide.
		if (viewWidth < 2) {
			viewWidth = accessor.getParentView().getWidth();
		}

		View targetView = getTargetView(view);

		// slide the view off to the right or left
		float offscreenPos = toRight?
				viewWidth:
				-viewWidth;

		final ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(targetView, "translationX", offscreenPos);
		final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 0f);

		// and after that, collapse the list item.
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(transXAnimator, alphaAnimator);
		animatorSet.setDuration(animDuration);
		// The slide only fades and moves the row. Collapsing its height is left to dismissView,
		// which the end listener calls.
		animatorSet.addListener(new SwipeEndListener(view, entry));
		animatorSet.start();
	}

	/**
	 * Resets a view that has been dismissed, so it will be reused in the list view.
	 *
	 * @param view view to reset
	 */
	protected void resetView(@NonNull final View view) {
		View targetView = getTargetView(view);

		ViewHelper.setAlpha(targetView, 1f);
		ViewHelper.setTranslationX(targetView, 0f);
	}

	protected abstract void dismissView(@NonNull final View view, FlingDismissListener.DismissEntry item);


	/**
	 * Slides out the view of the given {@code entry} if it is visible.
	 * <p/>
	 * Decrements {@link #remaining}.
	 */
	public boolean dismissIfVisible(final FlingDismissListener.DismissEntry entry) {
		// Returns false when the position is outside the visible range, or when no attached child
		// maps to it. In that case nothing is animated and the counters do not change, so the
		// caller has to handle the entry itself.
		boolean result = false;
		final int firstVisible = accessor.getFirstVisiblePosition();
		final int lastVisible = accessor.getLastVisiblePosition();

		if (entry.position >= firstVisible && entry.position <= lastVisible) {
			// View of deleted item is visible, animate it.
			View view = ListViewHelper.findViewAtPosition(accessor, entry.position);

			if (view != null) {
				// This always slides to the right.
				slideOut(view, entry, true);
				pendingAnimations++;
				remaining--;

				result = true;
			}
		}
		return result;
	}

	@NonNull
	protected View getTargetView(@NonNull final View view) {
		return view;
	}

	/**
	 * Returns the list accessor used by this listener.
	 */
	@NonNull
	public ListAccessor getListAccessor() {
		return accessor;
	}

	protected int getAnimationCount() {
		return pendingAnimations;
	}

	/**
	 * Listener invoked when the view is swiped away.
	 */
	private class SwipeEndListener extends AnimatorListenerAdapter {
		@NonNull
		private final View view;

		private FlingDismissListener.DismissEntry item;

		private SwipeEndListener(@NonNull final View view, final FlingDismissListener.DismissEntry item) {
			this.view = view;
			this.item = item;
		}

		@Override
		public void onAnimationEnd(@NonNull final Animator animation) {
			// The count is lowered before dismissView runs. A subclass that starts a new animation
			// there can then tell from its own counter that the slide phase is over.
			pendingAnimations--;
			dismissView(view, item);
		}
	}
}
