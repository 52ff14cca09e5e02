/*
 * Shows a screen of sixteen help entries, each a tappable view, and opens a detail screen filled
 * with the chosen entry's text and pictures. initData inflates the layout and stores every entry
 * view in a field, afterInit makes this activity the click listener of each, and onClick maps the
 * tapped view's id to one hard-coded set of Intent extras. All of the content lives here as string
 * literals and drawable ids, and the detail activity receives it only through the extras
 * help_title, content1 to content4 and image1 to image4. afterInit depends on initData having run
 * first, since it dereferences the fields that initData assigns.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.view.View;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Passing this to setOnClickListener requires the class to be a View.OnClickListener, which it
 * must get through BaseActivity, since no interface is declared here.
 */
public class WechatHelperActivity extends BaseActivity{

    /**
     * Each field holds one entry view, and the suffix X_Y in helpViewX_Y matches the layout id
     * help_X_Y. X groups entries by topic and Y numbers them within it, so groups 1 to 5 hold 5,
     * 2, 2, 5 and 2 views.
     */
    private View helpView1_1;
    private View helpView1_2;
    private View helpView1_3;
    private View helpView1_4;
    private View helpView1_5;

    private View helpView2_1;
    private View helpView2_2;

    private View helpView3_1;
    private View helpView3_2;

    private View helpView4_1;
    private View helpView4_2;
    private View helpView4_3;
    private View helpView4_4;
    private View helpView4_5;

    private View helpView5_1;
    private View helpView5_2;

    @Override
    protected void initData() {
        // The layout must be added before any findViewById call, otherwise the lookups below find
        // nothing and the fields stay null.
        addContentView(R.layout.activity_wechat_helper);
        setTitle2("微信技巧大全");
        // findViewById returns null for an id absent from the inflated layout. Removing an entry
        // from the XML without removing its line here and in afterInit therefore causes a
        // NullPointerException when its listener is set.
        helpView1_1 = findViewById(R.id.help_1_1);
        helpView1_2 = findViewById(R.id.help_1_2);
        helpView1_3 = findViewById(R.id.help_1_3);
        helpView1_4 = findViewById(R.id.help_1_4);
        helpView1_5 = findViewById(R.id.help_1_5);
        helpView2_1 = findViewById(R.id.help_2_1);
        helpView2_2 = findViewById(R.id.help_2_2);
        helpView3_1 = findViewById(R.id.help_3_1);
        helpView3_2 = findViewById(R.id.help_3_2);
        helpView4_1 = findViewById(R.id.help_4_1);
        helpView4_2 = findViewById(R.id.help_4_2);
        helpView4_3 = findViewById(R.id.help_4_3);
        helpView4_4 = findViewById(R.id.help_4_4);
        helpView4_5 = findViewById(R.id.help_4_5);
        helpView5_1 = findViewById(R.id.help_5_1);
        helpView5_2 = findViewById(R.id.help_5_2);
    }

    /**
     * Left empty because click wiring is done in afterInit, once the views exist.
     */
    @Override
    protected void initListeners() {

    }

    @Override
    protected void afterInit() {
        // All sixteen views share one listener, this activity, and onClick tells them apart by id.
        // A new entry needs a field, a lookup, a line here and a case in onClick.
        helpView1_1.setOnClickListener(this);
        helpView1_2.setOnClickListener(this);
        helpView1_3.setOnClickListener(this);
        helpView1_4.setOnClickListener(this);
        helpView1_5.setOnClickListener(this);
        helpView2_1.setOnClickListener(this);
        helpView2_2.setOnClickListener(this);
        helpView3_1.setOnClickListener(this);
        helpView3_2.setOnClickListener(this);
        helpView4_1.setOnClickListener(this);
        helpView4_2.setOnClickListener(this);
        helpView4_3.setOnClickListener(this);
        helpView4_4.setOnClickListener(this);
        helpView4_5.setOnClickListener(this);
        helpView5_1.setOnClickListener(this);
        helpView5_2.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click goes to the VdsAgent hook before the switch, so it is reported even for ids no
        // case handles.
        VdsAgent.onClick(this, v);
        // Switching on R.id values compiles only while they are constant fields, which holds in an
        // application module. In an Android library module R ids are not final, and this switch
        // would have to become an if chain. An id not listed does nothing.
        switch (v.getId()){
            // Each case is a braced block so every branch can declare its own local named intent.
            // The break after the block ends the case and keeps it from falling into the next one.
            case R.id.help_1_1:{
                // A new explicit Intent is built on every click, so extras never carry over
                // between entries.
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何快速返回朋友圈顶部？");
                intent.putExtra("content1","回到朋友圈顶部的方法很简单，双击顶部“朋友圈”就可以了，如图:");
                // Images travel as int drawable resource ids, not bitmaps, so the extra stays
                // small and the detail screen resolves the picture itself.
                intent.putExtra("image1",R.drawable.help_image1_1);
                startActivity(intent);
            }break;
            case R.id.help_1_2:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何查看朋友圈热门文章？");
                intent.putExtra("content1","在微信首页上面点击搜索后，可以看到朋友圈热文，点击进入即可");
                intent.putExtra("image1",R.drawable.help_image1_2);
                startActivity(intent);
            }break;
            case R.id.help_1_3:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何快速查找好友朋友圈的历史记录？");
                intent.putExtra("content1","首页点击最上方的搜索栏→点击朋友圈输入好友的名字");
                intent.putExtra("content2","点击按照时间筛选，即可查找特定时间段的朋友圈");
                // Entries vary in shape: this one sends two text blocks and three images. The
                // receiver must therefore cope with any of content1 to content4 and image1 to
                // image4 being absent.
                intent.putExtra("image1",R.drawable.help_image_1_3_1);
                intent.putExtra("image2",R.drawable.help_image_1_3_2);
                intent.putExtra("image3",R.drawable.help_image_1_3_3);
                startActivity(intent);
            }break;
            case R.id.help_1_4:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何查看朋友圈朋友分享过的音乐？");
                intent.putExtra("content1","1.在微信首页上面点击搜索，可以看到朋友圈的选项，点击进入:");
                intent.putExtra("content2","2.在搜索朋友圈中即可看到朋友分享的音乐选项，点击后就可以看到哦！");
                intent.putExtra("image1",R.drawable.help_image_1_4_1);
                intent.putExtra("image2",R.drawable.help_image_1_4_2);
                intent.putExtra("image3",R.drawable.help_image_1_4_3);
                startActivity(intent);
            }break;
            case R.id.help_1_5:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何关闭或开启朋友圈？");
                intent.putExtra("content1","进入微信轻触【我】→【设置】 →【 通用】 → 【 功能】 →可关闭或开启朋友圈");
                intent.putExtra("image1",R.drawable.help_image_1_5_1);
                intent.putExtra("image2",R.drawable.help_image_1_5_2);
                intent.putExtra("image3",R.drawable.help_image_1_5_3);
                startActivity(intent);
            }break;
            case R.id.help_2_1:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","怎样搜索添加自己喜欢的表情？");
                intent.putExtra("content1","在微信中轻触【我】→【表情】→点击搜索表情→ 如搜索开心，即可搜索到各种相关表情包，点击【下载】 即可");
                intent.putExtra("image1",R.drawable.help_image_2_1_1);
                intent.putExtra("image2",R.drawable.help_image_2_1_2);
                intent.putExtra("image3",R.drawable.help_image_2_1_3);
                startActivity(intent);
            }break;
            case R.id.help_2_2:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何删除自定义表情？");
                intent.putExtra("content1","在微信中轻触【我】-【表情】-右上角【设置】-页面最下方选择【我收藏的表情】-点击编编辑，勾选自己想删除的表情即可：");
                intent.putExtra("image1",R.drawable.help_image_2_2_1);
                intent.putExtra("image2",R.drawable.help_image_2_2_2);
                startActivity(intent);
            }break;
            case R.id.help_3_1:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","未读的聊天信息可以保留多久？");
                // This entry is text only and puts no image extras, as do help_3_2, help_4_2 and
                // help_5_2.
                intent.putExtra("content1","好友或者是微信群中给您发过来的消息，系统会为您保留72小时（消息从对方防时间开始计算），72小时后此消息无法再查看或接收到。");
                startActivity(intent);
            }break;
            case R.id.help_3_2:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","消息太多时，如何快速定位未读信息？");
                intent.putExtra("content1","消息太多时，若没来得及看，双击底部“微信 ”的标签，就能速定位到未读的消息。");
                startActivity(intent);
            }break;
            case R.id.help_4_1:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","怎么知道对方是不是把我删除了或把我加入了黑名单？");
                // The line break is embedded as \n in the literal, so content1 already spans two
                // lines before any image.
                intent.putExtra("content1","好友将您删除或加入黑名单，您给他发消息时，将会出现以下提示：\n对方将我加入黑名单后，提示如下：");
                intent.putExtra("content2","对方将我删除好友后，提示如下：");
                intent.putExtra("image1",R.drawable.help_image_4_1_1);
                intent.putExtra("image2",R.drawable.help_image_4_1_2);
                startActivity(intent);
            }break;
            case R.id.help_4_2:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","为什么会自动被人添加好友？");
                intent.putExtra("content1","微信未开启好友验证身份功能，这时所有人都可以直接添加我为好友，发送信息。");
                startActivity(intent);
            }break;
            case R.id.help_4_3:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","我怎么查看拉黑了哪些好友？");
                intent.putExtra("content1","在微信中点击【我】→【设置】→【隐私】→【通讯录黑名单】中即可查看");
                intent.putExtra("image1",R.drawable.help_image_4_3_1);
                intent.putExtra("image2",R.drawable.help_image_4_3_2);
                startActivity(intent);
            }break;
            case R.id.help_4_4:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","我把TA加入黑名单后怎样恢复好友？");
                intent.putExtra("content1","将好友从黑名单中移除，操作步骤\n在微信中点击【我】→【设置】→【隐私】→【通讯录黑名单】");
                intent.putExtra("image1",R.drawable.help_image_4_4_1);
                intent.putExtra("image2",R.drawable.help_image_4_4_2);
                intent.putExtra("image3",R.drawable.help_image_4_4_3);
                intent.putExtra("image4",R.drawable.help_image_4_4_4);
                startActivity(intent);
            }break;
            case R.id.help_4_5:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何能让别人添加好友时搜索不到我？");
                intent.putExtra("content1","在隐私设置中，您可以选择是否让允许其他人通过微信号、手机号、QQ号码搜索到您\n操作方法如下：\n在微信中点击【我】→【设置】→【隐私】→【关闭】→【通过微信号搜索到我】、【通过QQ号码搜索到我】、【通过手机号搜索到我】即可。");
                intent.putExtra("image1",R.drawable.help_image_4_5_1);
                intent.putExtra("image2",R.drawable.help_image_4_5_2);
                startActivity(intent);
            }break;
            case R.id.help_5_1:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","如何清理微信僵尸粉？");
                intent.putExtra("content1","进入微信随意打开一个人的对话框，点击右上角的人头标志");
                intent.putExtra("content2","点击第一个头像后面的加号，方法跟创建群聊一样，但群人数控制在38人即可超过人数微信会出现邀请入群的提醒");
                // content3 is set to a string of spaces rather than left out, so the extra is
                // present but carries no visible text.
                intent.putExtra("content3","     ");
                intent.putExtra("content4","创建群成功后出现蓝色昵称的即是僵尸粉，记录好蓝色部分，回到通讯录一一清理即可。");
                intent.putExtra("image1",R.drawable.help_image_5_1_1);
                intent.putExtra("image2",R.drawable.help_image_5_1_2);
                intent.putExtra("image3",R.drawable.help_image_5_1_3);
                // This entry and help_4_4 are the only ones that use all four image keys. With
                // four content keys as well, this is the largest set of extras sent.
                intent.putExtra("image4",R.drawable.help_image_5_1_4);
                startActivity(intent);
            }break;
            case R.id.help_5_2:{
                Intent intent = new Intent(this,WechatHelperDetailActivity.class);
                intent.putExtra("help_title","更换手机后怎么查看之前的聊天记录？");
                // In this last case, as in the others, the code only starts the detail screen and
                // never finishes this one, so going back returns to the list.
                intent.putExtra("content1","很遗憾地告诉你，为了保护用户的隐私，更换手机后是没法查看之前的聊天记录的。");
                startActivity(intent);
            }break;
        }
    }
}
