package com.obritor.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obritor.R;
import com.obritor.util.Util;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The detail images of the home page banners, one under another at full width. The caller puts
 * the tapped banner's detail image first.
 */
public class BannerActivity extends BaseBackBarActivity {
    private LinearLayout imagesLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_banner);
        super.onCreate(savedInstanceState);
        imagesLayout = (LinearLayout) Util.instence(this).$(this, R.id.banner_images);
        List<String> urls = getIntent().getStringArrayListExtra("urls");
        int width = Util.instence(this).getDm().widthPixels;
        for (String url : urls) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imagesLayout.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Height 0 keeps each image's own proportions at the screen width (Util.loadImgToView
            // crops to a fixed box, which would cut the long detail images).
            Picasso.with(this).load(url).resize(width, 0).into(imageView);
        }
    }
}
