/*
 * Shows certificate details from a CertBean passed as a Parcelable extra. onCreate locks portrait,
 * sets the layout, builds the header, binds the views by resource name and then fills them. Each
 * label's text from the layout serves as a prefix, with the bean value appended. The CA
 * organisation name is formatted into three string resources. If no bean was passed, a toast is
 * shown and the activity finishes.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.R;
import cn.org.bjca.sdk.core.inner.bean.CertBean;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.BitmapUtil;

/**
 * 证书信息界面
 */
public class CertActivity extends BaseYwxActivity {

    private TextView nameView;
    private TextView sexView;
    private TextView typeView;
    private TextView unitView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView contentView;
    private TextView issueView;
    private TextView messageView;
    private ImageView stampView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_cert"));

        /*********** title 适配代码start **************/
        setupHeader();
        /*********** title 适配代码end **************/

        bindViews();
        showCertInfo();
    }

    @Override
    protected int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_actionbar_cert");
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout. Any id
     * missing from the layout leaves its field null.
     */
    private void bindViews() {
        nameView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_name"));
        sexView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_sex"));
        typeView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_type"));
        unitView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_unit"));
        startTimeView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_time_start"));
        endTimeView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_time_end"));
        contentView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_cert_content"));
        issueView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_cert_issue"));
        messageView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_tv_message"));
        stampView = findViewById(ResUtil.getId(this, "mo_ywx_module_id_iv_stamp"));
    }

    private void showCertInfo() {
        Intent intent = getIntent();
        // The extra key is the bean's fully qualified class name, so the sender must use the same
        // key.
        CertBean certBean = intent.getParcelableExtra("cn.org.bjca.sdk.core.inner.bean.CertBean");
        if (certBean == null) {
            Toast.makeText(this, "获取证书信息失败，请稍后重试。", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String caOrgName = certBean.getCaOrgName();
        // The empty if-branch keeps the value as it is. Null, empty, a single space or the text
        // "null" fall back to a fixed organisation name, so the formatted texts never show a blank
        // name.
        if(caOrgName != null && !"".equals(caOrgName) && !" ".equals(caOrgName) && !"null".equals(caOrgName)){
        }else {
            caOrgName = "示例证书机构";
        }
        // Appending to getText() turns a layout label such as "Name: " into "Name: " plus the user
        // name. A null bean field is appended as the word null by Java string concatenation.
        nameView.setText(nameView.getText() + certBean.getUserName());
        sexView.setText(sexView.getText() + certBean.getSex());
        typeView.setText(typeView.getText() + certBean.getIdTypeDes());
        unitView.setText(unitView.getText() + certBean.getUnit());
        startTimeView.setText(startTimeView.getText() + certBean.getStartDate());
        endTimeView.setText(endTimeView.getText() + certBean.getEndDate());
        // String.format fills the organisation name into each resource's placeholder.
        contentView.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_content), caOrgName));
        issueView.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_issue), caOrgName));
        messageView.setText(String.format(getResources().getString(R.string.mo_ywx_module_cert_bottom), caOrgName));

        String sealBase64 = certBean.getCaSealBase64();
        // Only the empty string, a single space or "null" skip decoding. Any other value, null
        // included, goes to BitmapUtil.fromBase64, and the stamp is shown only when a bitmap comes
        // back.
        if ("".equals(sealBase64) || " ".equals(sealBase64) || "null".equals(sealBase64)) {

        } else {
            Bitmap stamp = BitmapUtil.fromBase64(sealBase64);
            if (stamp != null) {
                stampView.setImageBitmap(stamp);
            }
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Finishes directly rather than through goBack, and every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
