/*
 * Shows a fixed grid of eight category tiles, each pairing a title with a two-line subtitle at the
 * same index.
 */
package com.veltaria.mo.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class ClassifyFragment extends Fragment {

    private GridView gridView;
    /**
     * titles and subtitles must stay the same length, since getCount uses titles.length and
     * getView reads subtitles at the same position.
     */
    private String[] titles = new String[]{"生活助手","实用工具","搞笑娱乐","高清美图","休闲影音","杂志专栏","小说阅读","电商导购"};
    private String[] subtitles = new String[]{"搜索\n查询","便民\n旅游","幽默\n笑话","妹子\n写真","电影\n电视","杂志\n刊物","小说\n漫画","电商\n购物"};

    private void initGridView() {
        CategoryAdapter adapter = new CategoryAdapter();
        gridView.setAdapter(adapter);
        // A transparent selector removes the highlight when a tile is pressed.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater(getArguments()).inflate(R.layout.fragment_classify, null);
        gridView = (GridView) view.findViewById(R.id.gridview);
        initGridView();
        return view;
    }

    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; tiles are bound straight from the two arrays.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view for every call and ignores convertView, so rows are never
            // recycled.
            View view = getLayoutInflater(getArguments()).inflate(R.layout.item_gridview_classify,null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);

            tv_title.setText(titles[position]);
            tv_detail.setText(subtitles[position]);
            return view;
        }
    }


}
