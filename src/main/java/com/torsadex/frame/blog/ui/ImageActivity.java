/*
 * Shows one image full screen. It reads the address from the Intent extra URL_KEY and asks the
 * bitmap loader from Core to show it in the single ImageView, sized to the screen.
 */
package com.torsadex.frame.blog.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.torsadex.frame.R;

import org.wang.frame.Core;

/**
 * 全屏显示一张网络图片, 图片地址由 UIHelper.toGallery 以 URL_KEY 传入.
 */
public class ImageActivity extends Activity {

	/** Intent 中图片地址的键 */
	public static final String URL_KEY = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_image);
		ImageView imageView = (ImageView) findViewById(R.id.images);
		// This is null when the extra is missing; the value is passed on as it is.
		String url = getIntent().getStringExtra(URL_KEY);
		// The screen width and height in pixels, for example 1080 by 1920, are passed as the
		// requested size, with pic_bg as the last argument.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Core.getKJBitmap().display(imageView, url, dm.widthPixels, dm.heightPixels,
				R.drawable.pic_bg);
	}
}
