package com.veltaria.mo.utils.listviewdeleteanimation;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * The callback interface used by implementers of {@link AbstractDismissListener} to inform them
 * that it is time to actually dismiss the given items.
 */
public interface DismissCallback<ItemType> {
	/**
	 * Called when one or more list items are to be dismissed.
	 *
	 * @param listView   the originating list view.
	 * @param dismissed  the dismiss items including the item type, in ascending position order.
	 */
	void onDismiss(@NonNull ViewGroup listView, @NonNull FlingDismissListener.DismissEntry<ItemType>[] dismissed);
}
