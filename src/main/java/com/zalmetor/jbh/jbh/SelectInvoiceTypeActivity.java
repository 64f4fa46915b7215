/*
 * Offers two invoice choices and an optional invoice title, then passes the result on to
 * BuyCommodityActivity. Tapping either choice row toggles the check images and records the choice
 * in selectItem. The title field and its divider are shown only for the second choice. Pressing
 * the header's submit text encodes the choice as invoiceType 0, 1 or 2 on the reused launching
 * intent.
 */
package com.zalmetor.jbh.jbh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SelectInvoiceTypeActivity extends Activity implements View.OnClickListener{
    private RelativeLayout type0RL;
    private RelativeLayout type1RL;

    private EditText mHead;

    private TextView line;

    private ImageView mImageView0;
    private ImageView mImageView1;

    /**
     * 0 means the first choice row and 1 the second. It starts at 0, so submitting without tapping
     * a row sends type 0.
     */
    private int selectItem = 0;

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_invoice_type);
        initView();
    }

    private void initView(){
        TextView _headTitle = (TextView) findViewById(R.id.select_invoice_type_head).findViewById(R.id.head_title);
        _headTitle.setText("发票");

        LinearLayout _headBack =(LinearLayout) findViewById(R.id.select_invoice_type_head).findViewById(R.id.head_back);
        _headBack.setOnClickListener(this);

        // The header's dismiss text serves as the submit button on this screen.
        TextView _headDismiss = (TextView)findViewById(R.id.select_invoice_type_head).findViewById(R.id.head_dismiss);
        _headDismiss.setText("提交");
        _headDismiss.setOnClickListener(this);

        type0RL = (RelativeLayout) findViewById(R.id.select_invoice_type_0_Rl);
        type1RL = (RelativeLayout) findViewById(R.id.select_invoice_type_1_Rl);

        type0RL.setOnClickListener(this);
        type1RL.setOnClickListener(this);

        mImageView0 = (ImageView)findViewById(R.id.select_invoice_type_0);
        mImageView1 = (ImageView)findViewById(R.id.select_invoice_type_1);

        mHead = (EditText) findViewById(R.id.select_invoice_type_invoicehead);
        line = (TextView)findViewById(R.id.select_invoice_type_line);

        mIntent = getIntent();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_invoice_type_0_Rl:
                mImageView0.setVisibility(View.VISIBLE);
                mImageView1.setVisibility(View.GONE);
                mHead.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                selectItem = 0;
                break;
            case R.id.select_invoice_type_1_Rl:
                mImageView0.setVisibility(View.GONE);
                mImageView1.setVisibility(View.VISIBLE);
                mHead.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                selectItem = 1;
                break;
            case R.id.head_back:
                finish();
                break;
            case R.id.head_dismiss:
                mIntent.setClass(SelectInvoiceTypeActivity.this,BuyCommodityActivity.class);
                // Encoding: the first row gives 0. The second row gives 1 when the title is empty,
                // or 2 plus a "head" extra; for example, the title "ABC" sends invoiceType 2 and
                // head "ABC".
                if(selectItem == 0){
                    mIntent.putExtra("invoiceType",0);
                }else {
                    String _head = mHead.getText().toString();
                    // Only an exactly empty string counts as no title, so a title made of spaces
                    // is sent as type 2.
                    if("".equals(_head)){
                        mIntent.putExtra("invoiceType",1);
                    }else {
                        mIntent.putExtra("invoiceType",2);
                        mIntent.putExtra("head",_head);
                    }
                }
                // setFlags replaces any flags the reused intent carried. CLEAR_TOP closes the
                // activities above an existing BuyCommodityActivity in the task, this one
                // included.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }
}
