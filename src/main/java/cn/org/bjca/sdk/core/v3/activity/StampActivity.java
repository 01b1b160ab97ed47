/*
 * Handwritten signature screen. A DrawView fills the stamp layout, and three pen buttons set its
 * stroke width. Saving rotates the drawing, centers it on a fixed-size canvas, encodes it as
 * Base64 and uploads it through SignStampManager, with firmId and userId taken from the intent. A
 * successful upload finishes the screen. The back arrow, the home item and the back key each call
 * SignStampManager.cancel() before finishing.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.SignStampManager;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.BitmapUtil;
import cn.org.bjca.sdk.core.v3.widget.DrawView;

public class StampActivity extends BaseYwxActivity implements View.OnClickListener {

    private ImageView penLargeIcon;
    private ImageView penNormalIcon;
    private ImageView penSmallIcon;

    private DrawView drawView;

    private String userId;
    private String firmId;

    /**
     * All three icons are first reset to normal, and then only the tapped pen is highlighted.
     * Widths are 8, 12 and 16 for small, normal and large.
     */
    private View.OnClickListener penSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            penSmallIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_normal"));
            penNormalIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_normal"));
            penLargeIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_normal"));
            int id = v.getId();
            if (id == getResId("ywx_id_stamp_ll_pen_small")) {
                drawView.setPaintWidth(8);
                penSmallIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_select"));
            } else if (id == getResId("ywx_id_stamp_ll_pen_normal")) {
                drawView.setPaintWidth(12);
                penNormalIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_select"));
            } else if (id == getResId("ywx_id_stamp_ll_pen_large")) {
                drawView.setPaintWidth(16);
                penLargeIcon.setImageResource(resolveMipmapId("mo_ywx_stamp_pen_select"));
            }
        }
    };

    /**
     * The view is created in code and added to fill the layout. This must happen before
     * initPenButtons, which sets the width on drawView.
     */
    private void initDrawView() {
        drawView = new DrawView(this);
        LinearLayout layout = findViewByName("ywx_id_stamp_layout");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        drawView.setLayoutParams(params);
        layout.addView(drawView);
    }

    private void initPenButtons() {

        penLargeIcon = findViewByName("ywx_id_stamp_iv_pen_large");
        penNormalIcon = findViewByName("ywx_id_stamp_iv_pen_normal");
        penSmallIcon = findViewByName("ywx_id_stamp_iv_pen_small");

        findViewByName("ywx_id_stamp_ll_pen_small").setOnClickListener(penSelectListener);
        findViewByName("ywx_id_stamp_ll_pen_normal").setOnClickListener(penSelectListener);
        findViewByName("ywx_id_stamp_ll_pen_large").setOnClickListener(penSelectListener);

        // The starting width of 12 equals the normal pen's width.
        drawView.setPaintWidth(12);

    }

    private int resolveMipmapId(String resName) {
        return ResUtil.getMipmapId(getBaseContext(), resName);
    }

    private void saveStamp() {
        Bitmap bitmap = drawView.getResizeBitmap();
        // The toast treats a null bitmap as nothing having been drawn, and the upload is skipped.
        if (bitmap == null) {
            showToast("请手写后再保存");
            return;
        }

        DialogUtils.showLoading(StampActivity.this);

        // The drawing is turned -90 degrees and then centered on a 400 by 160 canvas before being
        // encoded as Base64.
        Bitmap sourceBitmap = BitmapUtil.rotate(bitmap, -90f);
        Bitmap finalBitmap = BitmapUtil.centerOnCanvas(sourceBitmap, 400, 160);
        String b64 = BitmapUtil.toBase64(finalBitmap);
        SignStampManager.getInstance().uploadStamp(b64, firmId, userId, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // The loading dialog closes on both outcomes. On failure the screen stays open
                // with the server message, so the user can try again.
                DialogUtils.closeLoading();
                if (netBean.check()) {
                    finish();
                } else {
                    showToast(netBean.getMessage());
                }
            }
        });
    }

    @Override
    protected int getHeaderLayoutId() {
        return ResUtil.getLayoutId(getBaseContext(), "mo_ywx_module_actionbar_stamp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_stamp"));
        firmId = getIntent().getStringExtra("firmId");
        userId = getIntent().getStringExtra("userId");
        setupHeader();
        initDrawView();
        initPenButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == getResId("ywx_id_stamp_ll_clean")) {
            drawView.clear();
        } else if (id == getResId("ywx_id_stamp_ll_save")) {
            saveStamp();
        }
    }

    @Override
    public void goBack(View view) {
        SignStampManager.getInstance().cancel();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SignStampManager.getInstance().cancel();
            finish();
        }
        // Returns true for every menu item, including ones other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        SignStampManager.getInstance().cancel();
        finish();
    }
}
