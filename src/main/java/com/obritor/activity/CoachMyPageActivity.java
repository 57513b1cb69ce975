/*
 * Shows the logged-in coach's profile under the toolbar and a QR code for students to scan. The QR
 * image is loaded from the coach's stored URL when there is one; otherwise createQRCode draws it
 * locally from the coachId. The side menu keeps item 2 selected and finishes the page on logout.
 */
package com.obritor.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obritor.MyApplication;
import com.obritor.R;
import com.obritor.coachlist.SideMenuListAdapter;
import com.obritor.data.Coach;
import com.obritor.util.Util;
import com.obritor.widget.CircleImageView;

/**
 * The coach's own page (side menu item 2): avatar, name, phone and the QR code students scan to
 * pick this coach. The code holds the coachId, which StudentQRActivity looks up.
 */
public class CoachMyPageActivity extends BaseToolBarActivity implements
        SideMenuListAdapter.OnSideMenuClickListener {
    /**
     * Taken from the application when the page is created; the views are filled from it once and
     * are not refreshed afterwards.
     */
    private Coach coach = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        coach = MyApplication.getInstance().getCurCoach();
        // The floating button is hidden here because this page has no floating actions.
        floatBtn.setVisibility(View.GONE);
        setSideMenuValue();
        setToolbarEvent(R.string.my_page_title);
        listAdapter.refreshSelectItem(2);
        listAdapter.setOnSideMenuClickListener(this);
        // The inflated layout is added below the toolbar inside the inherited content layout.
        View contentView = View.inflate(this, R.layout.activity_coach_my_page, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.id_toolbar);
        contentLayout.addView(contentView, params);

        CircleImageView photo = (CircleImageView) contentView.findViewById(R.id.coach_my_page_photo);
        ImageView qrView = (ImageView) contentView.findViewById(R.id.coach_my_page_qr);
        ((TextView) contentView.findViewById(R.id.coach_my_page_name)).setText(coach.getFullName());
        ((TextView) contentView.findViewById(R.id.coach_my_page_phone)).setText(coach.getPhoneNumber());
        // 86 dp is converted to pixels first because loadImgToView takes the box size in pixels.
        int photoSize = Util.instence(this).dip2px(86);
        Util.instence(this).loadImgToView(this, coach.getAvatarURL(), photoSize, photoSize, photo);
        int qrSize = Util.instence(this).dip2px(200);
        // A stored QR image takes priority; only when its URL is null or empty is a code generated
        // from the coachId.
        if (!TextUtils.isEmpty(coach.getQrCodeURL())) {
            Util.instence(this).loadImgToView(this, coach.getQrCodeURL(), qrSize, qrSize, qrView);
        } else {
            // If encoding fails, createQRCode returns null and the view is left without an image.
            qrView.setImageBitmap(createQRCode(coach.getCoachId(), qrSize));
        }
    }

    /**
     * Black modules on white, size by size pixels (the writer adds the quiet zone).
     */
    private Bitmap createQRCode(String text, int size) {
        try {
            // The writer may return a matrix of a different size from the one requested, so the
            // loops below use its own width and height rather than size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pixels are row-major, at index y * width + x; for example, in a
                    // 400-pixel-wide matrix the module at x 3, y 2 lands at index 803.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // A null return makes the caller show an empty image instead of crashing.
            return null;
        }
    }

    @Override
    public void onSideItemClickEvent(boolean isLogout) {
        if (null != listAdapter) {
            if (null != mDrawerLayout)
                mDrawerLayout.closeDrawers();
            // Item 2 is selected again so the drawer keeps pointing at this page.
            listAdapter.refreshSelectItem(2);
            if (isLogout) {
                finish();
            }
        }
    }
}
