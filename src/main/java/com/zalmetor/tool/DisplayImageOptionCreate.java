/*
 * Builds Universal Image Loader display options that show the default drawable while loading and
 * on failure and cache in memory and on disk, first initialising the shared loader with default
 * settings if needed.
 */
package com.zalmetor.tool;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalmetor.jbh.jbh.R;

public class DisplayImageOptionCreate {

	public static DisplayImageOptions create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// If the loader is already initialised, its existing configuration stays.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
