/*
 * A dialog that lists the entries of a string array, each with a radio icon; the user picks one
 * row and a caller-supplied right button acts on it. Row i pairs with entry i of a parallel config
 * array. Until a row is tapped, the row whose config value equals the application's current
 * language is drawn as checked. Tapping a row stores its index in checkid and redraws, so only
 * that row is checked, and callers read the pick through getCheckid. The left button only
 * dismisses, and setData resets the pick and must come after onCreate, since the buttons are found
 * there.
 */
package com.veltaria.mo.suiping;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ListDialog extends Dialog{
    WindowManager mWindowManager = null;
    private ListView mlistView;
    private Button btnLeft;
    private Button btnRight;
    String[] languages;
    String[] strConfig;
    MyAdapter mAdapter ;
    /**
     * Index of the row tapped since the last setData, or -1 when none has been tapped.
     */
    int checkid = -1;
    Context mContext;

    public ListDialog(Context context) {
        // Both arrays are loaded once here. getView indexes the config array with list positions,
        // so the config array needs at least as many entries as the displayed array.
        super(context, R.style.myDialog);
        mContext = context;
        languages = mContext.getResources().getStringArray(R.array.laguage);
        strConfig = mContext.getResources().getStringArray(R.array.laguage_config);
        if (mWindowManager==null) {
            mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run after setContentView so the views exist, and setWindow then sizes the
        // window.
        setContentView(R.layout.dialog_list);
        init();
        setWindow();
    }

    private void init(){
        mlistView = (ListView)findViewById(R.id.lv);
        btnLeft = (Button)findViewById(R.id.btn_left);
        btnRight = (Button)findViewById(R.id.btn_right);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        mAdapter = new MyAdapter();
        mlistView.setAdapter(mAdapter);
    }

    /**
     * Returns -1 when the user has not tapped a row since setData, even though a row may appear
     * checked because it matches the current language.
     */
    public int getCheckid(){
        return checkid;
    }

    private void setWindow(){
        int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
        int screenHight = mWindowManager.getDefaultDisplay().getHeight();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: on a 1080×1920 display the dialog is 810 wide and 640 tall, centred. The
        // integer math rounds down.
        lp.width = screenWidth*3/4;
        lp.height = screenHight*2/6;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        // Tapping outside closes the dialog without calling the right-button listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * btnLeft and btnRight are assigned in init during onCreate, so call this after the dialog has
     * been created or shown. The right listener decides for itself whether to dismiss.
     */
    public void setData(String leftStr,String rightStr,View.OnClickListener rightClcik){
        checkid = -1;
        btnLeft.setText(leftStr);
        btnRight.setText(rightStr);
        btnRight.setOnClickListener(rightClcik);
    }

    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return languages.length;
        }

        @Override
        public Object getItem(int position) {
            return languages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if(convertView == null){
                holder = new Holder();
                convertView  = LayoutInflater.from(mContext).inflate(R.layout.layout_dailog_list_itme, null);
                holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
                holder.imgLine = (ImageView)convertView.findViewById(R.id.img_line);
                holder.radio = (ImageView)convertView.findViewById(R.id.radio);
                holder.rlContent = (RelativeLayout)convertView.findViewById(R.id.rl_content);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            // Read on every row bind, so the default check follows the application's language at
            // draw time.
            String lanuge = MoApplication.getInstance().getLanuage();
            String config = strConfig[position];
            holder.radio.setImageResource(R.drawable.radio_blue);
            // A new listener holding this row's position is set on each bind, so a recycled row
            // never reports the position it showed before.
            holder.rlContent.setOnClickListener(new contentClick(position));
            // While checkid is -1, the language match picks the checked row; once a row is tapped,
            // only position == checkid is checked. Example: the language matches row 2 and the
            // user taps row 0, so row 0 is checked and row 2 is not.
            if(lanuge.equals(config)&&checkid==-1){
                holder.radio.setImageResource(R.drawable.radio_blue_h);
            }else {
                if(position == checkid){
                    holder.radio.setImageResource(R.drawable.radio_blue_h);
                }else{
                    holder.radio.setImageResource(R.drawable.radio_blue);
                }
            }

            holder.tvContent.setText(languages[position]);
            // The divider is hidden on the last row only.
            if(position == languages.length-1){
                holder.imgLine.setVisibility(View.INVISIBLE);
            }else{
                holder.imgLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private class contentClick implements View.OnClickListener{
            int position;
            public contentClick(int position){
                this.position = position;
            }

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Redrawing the whole list moves the check mark, because every row is re-evaluated
                // against the new checkid.
                checkid = position;
                if(mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
            }
        }

        private class Holder{
            TextView tvContent;
            ImageView imgLine;
            ImageView radio;
            RelativeLayout rlContent;
        }
    }
}
