package com.torsadex.frame.blog.utils;

import android.content.Context;
import android.content.Intent;

import com.torsadex.frame.blog.ui.ImageActivity;

/**
 * 界面跳转工具
 */
public class UIHelper {

	/**
	 * 全屏查看一张网络图片
	 */
	public static void toGallery(Context context, String url) {
		Intent intent = new Intent(context, ImageActivity.class);
		intent.putExtra(ImageActivity.URL_KEY, url);
		context.startActivity(intent);
	}
}
