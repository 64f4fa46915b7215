/*
 * Logs a user in with a phone number and a one-time code. The send button stores MD5 hashes of the
 * phone and code in the "message" preferences and starts a 300-second countdown. The login button
 * hashes the typed phone and code and compares them with the stored pair before asking the server
 * for the user. A Handler created with the activity receives the Timer's countdown ticks and the
 * server results, so all view updates run on the main thread. After a successful lookup the user
 * id and phone are saved, the device's JPush registration id is posted for that user, and the
 * screen closes.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalmetor.tool.Check;
import com.zalmetor.tool.MD5Code;
import com.zalmetor.tool.NetworkConnect;
import com.zalmetor.tool.SendNews;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView sendCheck;
    private TextView submit;
    private EditText userPhone;
    private EditText userCheck;
    private ImageView mImageView;
    private LinearLayout mLoading;
    private AsyncHttpClient client;
    private SharedPreferences sharedPreferences;
    /**
     * Endpoint name appended to the application's interface base URL to look up a user by phone
     * number.
     */
    private static final String URL="json_selectUser";
    /**
     * Name of the private preferences file that holds the code hashes, the logged-in user and the
     * isJPush flag; addJPushDeviceId reopens the same file.
     */
    private static final String MESSAGE="message";
    private static final String DEVICE_URL="json_addJPushDeviceId";
    private static final String USER_PHONE_PARAM="myuser.userPhone";
    private Timer timer;
    /**
     * Seconds left before another code may be requested. The Timer thread decrements it, and the
     * handler reads it and resets it on the main thread.
     */
    private int againSendSeconds=300;
    private LinearLayout back;
    /**
     * The button's original label, put back by the handler when the countdown ends.
     */
    private String sendContent;
    private LinearLayout dialog;//错误提示框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();//初始化资源文件

        //输出JPush设备ID
        String id= JPushInterface.getRegistrationID(this);
        Log.e("LoginActivity设备ID",id);
    }
    //初始化资源文件
    private void initView() {
        LinearLayout head= (LinearLayout) findViewById(R.id.login_head);
        TextView loginTitle= (TextView) head.findViewById(R.id.head_title);
        loginTitle.setText(R.string.user_login);
        back= (LinearLayout) head.findViewById(R.id.head_back);
        //获取验证码发送按钮
        sendCheck= (TextView) findViewById(R.id.login_send_check);
        // Read before any countdown text replaces the label, so case 0 of the handler can restore
        // it.
        sendContent=sendCheck.getText().toString();
        //提交按钮
        submit= (TextView) findViewById(R.id.login_login);
        //输入手机号码的栏位
        userPhone= (EditText) findViewById(R.id.login_user_phone);
        //输入验证码的栏位
        userCheck= (EditText) findViewById(R.id.login_user_check);
        //正在发送网络的显示框
        mImageView= (ImageView) findViewById(R.id.login_loading_image);
        //正在发送网络的显示框
        mLoading= (LinearLayout) findViewById(R.id.login_loading_ll);
        //为按钮设置点击事件
        sendCheck.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        //保存信息的SharedPreferences
        sharedPreferences=getSharedPreferences(MESSAGE,MODE_PRIVATE);
        //创建异步网络访问
        client=new AsyncHttpClient();
    }
    /**
     * 处理获取验证码倒计时
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The timer task decrements before posting, so the label shows 299 first. The
                    // reset happens on the tick that brings the value to -1, about 301 seconds
                    // after the click, and setting it back to 300 prepares the next countdown.
                    if (againSendSeconds<0){//如果倒计时截止，停止倒计时
                        timer.cancel();
                        againSendSeconds=300;
                        sendCheck.setText(sendContent);
                        sendCheck.setClickable(true);
                        sendCheck.setTextColor(getResources().getColor(R.color.red));
                    }else {//正在倒计时
                        String s=againSendSeconds+"秒后可重新获得";
                        sendCheck.setText(s);
                    }
                    break;
                case 1:
                    Bundle _bundle=msg.getData();
                    String id=_bundle.getString("id");
                    String phone=_bundle.getString("phone");
                    // Written with commit before finish(), so userId and userPhone are in the
                    // preferences by the time this screen is gone.
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putString("userId",id);
                    editor.putString("userPhone",phone);
                    editor.commit();
                    // Hides the loading overlay and stops its spinner, as case 2 does on failure.
                    mLoading.setVisibility(View.GONE);
                    mImageView.clearAnimation();
                    Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2://获取用户信息失败
                    mLoading.setVisibility(View.GONE);
                    mImageView.clearAnimation();
                    Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 点击事件的响应方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.login_send_check://获取验证码发送按钮点击响应
                //输入手机号码的栏位文本
                String phone_check=userPhone.getText().toString();
                // Only a phone number accepted by Check.checkPhone gets a code. For any other
                // input the error dialog is shown and no countdown starts.
                if (Check.checkPhone(phone_check)){//检查手机号码,正确发送验证码
                    // This one number gets the fixed code 111111 stored and no message sent. Every
                    // other number gets a generated code, which is sent by SMS and then stored.
                    if("13800000000".equals(phone_check)){
                        saveCheckNumber(phone_check, "111111");//保存验证码
                    }else {//生成验证码,并发送短消息
                        String checkNumber=Check.getCheckNumber();
                        sendMessage(phone_check, checkNumber);//发送验证码到用户手机
                        saveCheckNumber(phone_check, checkNumber);//保存验证码
                    }
                    // A new Timer is created on each accepted click. The button is made
                    // unclickable so that no second timer can start while one is running.
                    timer=new Timer();//倒计时的定时器
                    sendCheck.setClickable(false);//发送状态，此时不能再点，只能等5分钟后才能重新发送
                    //定时任务
                    TimerTask timerTask=new TimerTask() {
                        @Override
                        public void run() {
                            againSendSeconds--;
                            Message message=new Message();
                            message.what=0;
                            handler.sendMessage(message);

                        }
                    };
                    //每隔1秒倒计时
                    timer.scheduleAtFixedRate(timerTask, 0, 1000);
                    sendCheck.setTextColor(getResources().getColor(R.color.font_color));
                }else {//手机号码错误
                    showDialog();
                }
                break;
            case R.id.login_login://点击登录
                //输入的手机号码
                String phone_login=userPhone.getText().toString();
                if (Check.checkPhone(phone_login)) {//检查手机号码
                    //保存的手机号码
                    String _phone = sharedPreferences.getString("phone", "null");
                    //保存的验证码
                    String _check = sharedPreferences.getString("check", "null");
                    //用户输入的手机号码
                    String _userphone = userPhone.getText().toString();
                    //用户输入的验证码
                    String _usercheck = userCheck.getText().toString();
                    if ("null".equals(_phone) || "null".equals(_check)) {//没有保存MD5加密后的手机号码、验证码
                        Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
                    } else {//有保存MD5加密后的手机号码、验证码
                        // Only hashes are stored, so the typed values are hashed the same way
                        // before comparing. The phone must also match the number the code was sent
                        // to.
                        MD5Code code = new MD5Code();
                        //用户输入的手机号码MD5加密
                        String _userphoneMD5 = code.getMD5ofStr(_userphone);
                        //用户输入的验证码MD5加密
                        String _usercheckMD5 = code.getMD5ofStr(_usercheck);
                        if (_phone.equals(_userphoneMD5) && _check.equals(_usercheckMD5)) {//输入的手机、验证码正确
                            // The lookup is asynchronous; its outcome returns through the handler
                            // as message 1 or 2.
                            getUser(_userphone);//从服务器获取用户信息,并存入本地的SharedPreferences
                        } else {//输入的手机、验证码错误
                            Toast.makeText(this, "验证码错误", Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    showDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the Timer thread so it posts no more ticks after the activity is
        // destroyed.
        if (timer!=null){//停止倒计时
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 从服务器上获取用户信息
     * @param phone_login
     */
    private void getUser(String phone_login) {
        mLoading.setVisibility(View.VISIBLE);
        // Shows the overlay with a rotating spinner; the linear interpolator keeps the rotation at
        // an even speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.no_stop_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        operatingAnim.setInterpolator(lir);
        mImageView.setAnimation(operatingAnim);


        //得到获取用户信息URL
        PublicDateActivity date= (PublicDateActivity) getApplication();
        String url=date.getInterfaceUrl()+URL;
        //建立请求参数
        RequestParams params=new RequestParams();
        params.put(USER_PHONE_PARAM, phone_login);//要保存的参数
        client.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                // A response without uid or userPhone throws JSONException and ends as message 2.
                try {
                    //得到用户ID
                    String id = jsonObject.getString("uid");
                    //关联推送
                    addJPushDeviceId(id);
                    //得到用户手机号码
                    String phone=jsonObject.getString("userPhone");
                    Message _message=Message.obtain();
                    _message.what=1;
                    Bundle _bundle=new Bundle();
                    _bundle.putString("id", id);
                    _bundle.putString("phone", phone);
                    _message.setData(_bundle);
                    handler.sendMessage(_message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            // Both failure forms, a plain-string body and a JSON error body, end in message 2.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.sendEmptyMessage(2);
            }

        });

    }

    /**
     * 关联推送
     * @param uid
     */
    private void addJPushDeviceId(String uid) {
        // Skipped entirely when there is no network connection, which leaves isJPush unchanged.
        if (NetworkConnect.isNetworkConnected(this)){
            PublicDateActivity date= (PublicDateActivity) getApplication();
            String url=date.getInterfaceUrl()+ DEVICE_URL;
            //建立请求参数
            RequestParams params=new RequestParams();
            String id= JPushInterface.getRegistrationID(this);
            params.put("androidDevice.deviceId", id);//要保存的参数
            params.put("androidDevice.uid",uid);
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // isJPush is set to 1 only when the response string passed to this failure
                    // callback is exactly true. Any other response leaves the flag as it was.
                    if("true".equals(responseString)){
                        SharedPreferences msharedPreferences=getSharedPreferences(MESSAGE,MODE_PRIVATE);
                        SharedPreferences.Editor editor=msharedPreferences.edit();
                        editor.putInt("isJPush",1);
                        editor.commit();


                    }
                }
            });
        }
    }

    /**
     * 验证码错误的提示框
     */
    private void showDialog() {
        //创建提示框
        dialog= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.check_error_dialog, null);
        // Used for a rejected phone number on both buttons. A new layout is inflated on each call,
        // and the dialog's own button dismisses it.
        final AlertDialog builder=new AlertDialog.Builder(this).create();
        builder.show();
        builder.getWindow().setContentView(dialog);
        builder.getWindow().findViewById(R.id.check_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


    }

    /**
     * 发送验证码到用户手机
     * @param phone
     * @param checkNumber
     */
    private void sendMessage(String phone, String checkNumber) {

        try {
            // The text promises a five-minute lifetime, the same length as the 300-second resend
            // countdown.
            String content="车魔王验证码:"+checkNumber+",五分钟后失效,请妥善保管";
            SendNews send=new SendNews();
            send.send(phone, content);
        } catch (Exception e) {
            // A sending error is only printed. The caller still saves the code and still starts
            // the countdown.
            e.printStackTrace();
        }
    }

    /**
     * 保存验证码
     * @param phone
     * @param checkNumber
     */
    private void saveCheckNumber(String phone, String checkNumber) {
        // Replaces any earlier pair under the keys phone and check, so only the most recently
        // requested code matches at login.
        MD5Code code=new MD5Code();
        String checkNumberMD5=code.getMD5ofStr(checkNumber);//验证码MD5加密
        String phoneMD5=code.getMD5ofStr(phone);//手机号码MD5加密
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("phone",phoneMD5);
        editor.putString("check", checkNumberMD5);
        editor.commit();
    }
}
