/*
 * Hosts three pages in the R.id.content container and switches between them from a bottom bar of
 * three buttons. setChioceIten builds one fragment transaction per switch. hideFragment first
 * hides the home and call pages and removes the my page; then the chosen page is added on first
 * use or shown again, except the my page, which is created anew each time. selectitem remembers
 * the chosen tab so onRestart can restore it, and the Back key sends the user to the home screen
 * instead of closing the activity.
 */
package com.zalmetor.jbh.jbh;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private LinearLayout homeButton,myButton,callButton;//主页、我的、联系按钮
    private ImageView homeImage,myImage,callImage;//主页、我的、联系图标
    private TextView homeText,myText,callText;//主页、我的、联系的TextView
    private Fragment[] mFragments;
    private HomeActivity homeActivity;//主页
    private MyActivity myActivity;//我的界面
    private CallAcrivity callAcrivity;//联系界面
    /**
     * Index 0 is home, 1 is my, 2 is call, the same numbering setChioceIten uses.
     */
    private  int selectitem=0;//当前选中菜单的序号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();//初始化资源文件
    }
    //初始化资源文件
    private void initView() {
        fragmentManager=getSupportFragmentManager();//得到Fragment管理
        //底部三个按钮
        homeButton= (LinearLayout) findViewById(R.id.mian_home);
        myButton=(LinearLayout)findViewById(R.id.mian_my);
        callButton=(LinearLayout)findViewById(R.id.mian_call);
        //底部三个图标
        homeImage= (ImageView) findViewById(R.id.mian_home_image);
        myImage= (ImageView) findViewById(R.id.mian_my_image);
        callImage= (ImageView) findViewById(R.id.mian_call_image);
        //底部三个文字
        homeText= (TextView) findViewById(R.id.mian_home_text);
        myText= (TextView) findViewById(R.id.mian_my_text);
        callText= (TextView) findViewById(R.id.mian_call_text);
        //为底部按钮设置点击事件
        homeButton.setOnClickListener(this);
        myButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        //设置默认显示的界面
        setChioceIten(0);
    }

    @Override
    protected void onRestart() {//从其他activity返回主页
        // The first call replaces the my page with a fresh one, and the second returns to the
        // saved tab. With selectitem 0 or 2, the second call's hideFragment removes that fresh
        // page again, so only tab 1 ends up showing a rebuilt my page.
        setChioceIten(1);
        setChioceIten(selectitem);
        super.onRestart();
    }

    //设置选择界面，并显示
    private void setChioceIten(int item){
        FragmentTransaction beginTransaction=fragmentManager.beginTransaction();
        // Hiding or removing every existing page first leaves only the chosen one visible after
        // the commit.
        hideFragment(beginTransaction);
        switch (item){
            case 0:
                if (homeActivity==null){
                    homeActivity=new HomeActivity();
                    beginTransaction.add(R.id.content, homeActivity);
                }else {
                    beginTransaction.show(homeActivity);
                }
                break;
            case 1:
                // Never reused: hideFragment always removes the previous instance, so this page is
                // rebuilt each time it is shown.
                myActivity=new MyActivity();
                beginTransaction.add(R.id.content, myActivity);
                beginTransaction.show(myActivity);
                break;
            case 2:
                if (callAcrivity==null){
                    callAcrivity=new CallAcrivity();
                    beginTransaction.add(R.id.content, callAcrivity);
                }else {
                    beginTransaction.show(callAcrivity);
                }

                break;
        }
        //提交修改
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    //隐藏
    private void hideFragment(FragmentTransaction beginTransaction) {
        if (homeActivity!=null){
            beginTransaction.hide(homeActivity);
        }
        if (myActivity!=null){
            // Removed rather than hidden, to match case 1, which always adds a new instance.
            beginTransaction.remove(myActivity);
        }
        if (callAcrivity!=null){
            beginTransaction.hide(callAcrivity);
        }

    }
    /**
     * 点击事件的响应方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mian_home:
                setChioceIten(0);
                // Stored so onRestart can return to this tab. Each case then colors its own label
                // orange, sets its pressed icon and resets the other two tabs.
                selectitem=0;
                homeText.setTextColor(getResources().getColor(R.color.orange));
                callText.setTextColor(getResources().getColor(R.color.font_color));
                myText.setTextColor(getResources().getColor(R.color.font_color));
                homeImage.setImageResource(R.drawable.home_new_down);
                myImage.setImageResource(R.drawable.my_new);
                callImage.setImageResource(R.drawable.connect_new);
                break;
            case R.id.mian_my:
                setChioceIten(1);
                selectitem=1;
                homeText.setTextColor(getResources().getColor(R.color.font_color));
                callText.setTextColor(getResources().getColor(R.color.font_color));
                myText.setTextColor(getResources().getColor(R.color.orange));
                homeImage.setImageResource(R.drawable.zhuye_new);
                myImage.setImageResource(R.drawable.my_new_down);
                callImage.setImageResource(R.drawable.connect_new);
                break;
            case R.id.mian_call:
                setChioceIten(2);
                selectitem=2;
                homeText.setTextColor(getResources().getColor(R.color.font_color));
                callText.setTextColor(getResources().getColor(R.color.orange));
                myText.setTextColor(getResources().getColor(R.color.font_color));
                homeImage.setImageResource(R.drawable.zhuye_new);
                myImage.setImageResource(R.drawable.my_new);
                callImage.setImageResource(R.drawable.call_new_down);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Opens the launcher home screen in a new task and leaves this activity alive. Returning
        // true consumes the key, so the default Back handling never finishes the activity.
        if (keyCode== KeyEvent.KEYCODE_BACK){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
