package com.veltaria.mo.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 把一个普通列表适配器按 columns 个一行排成网格, 供可以加头部 (addHeaderView) 的 ListView 使用.
 * 点击回调给出行号 row 和该行中的列号 column, 原适配器中的位置为 row * columns + column.
 */
public class HeaderGridAdapter<A extends ListAdapter> extends BaseAdapter {
    private final Context context;
    private final A adapter;
    private int columns = 1;
    private OnItemListener onItemListener;

    public interface OnItemListener {
        void onItemClick(int row, int column);

        void onItemLongClick(int row, int column);
    }

    public HeaderGridAdapter(Context context, A adapter) {
        this.context = context;
        this.adapter = adapter;
        // 原适配器的数据变化时, 网格随之刷新
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setColumns(int columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public int getCount() {
        return (adapter.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int row) {
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(final int row, View convertView, ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
            rowLayout = (LinearLayout) convertView;
        } else {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columns; i++) {
                rowLayout.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int column = 0; column < columns; column++) {
            FrameLayout cell = (FrameLayout) rowLayout.getChildAt(column);
            int position = row * columns + column;
            if (position >= adapter.getCount()) {
                cell.removeAllViews();
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                cell.setOnLongClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            View oldItem = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
            View item = adapter.getView(position, oldItem, cell);
            if (item != oldItem) {
                cell.removeAllViews();
                cell.addView(item);
            }
            final int clickColumn = column;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemClick(row, clickColumn);
                    }
                }
            });
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemListener != null) {
                        onItemListener.onItemLongClick(row, clickColumn);
                    }
                    return true;
                }
            });
        }
        return rowLayout;
    }
}
