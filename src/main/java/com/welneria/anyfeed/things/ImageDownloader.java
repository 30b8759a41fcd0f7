/*
 * Sets up the shared Universal Image Loader instance and loads images by URL into ImageViews, with
 * an optional ProgressBar as spinner and a placeholder drawable on start and failure. The
 * constructor must run before displayImageImageView, since it initialises the loader and the
 * display options used there. Loading is skipped entirely when the "LoadImages" preference is off.
 */
package com.welneria.anyfeed.things;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welneria.anyfeed.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageDownloader {

	SharedPreferences sharedPreferences;
	private Context ctx;
	private File cacheDir;
	private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private final String directoryName = "miked sites";


	public ImageDownloader(Context ctx) {

		this.ctx = ctx;

		sharedPreferences = ctx.getSharedPreferences("skelet_data",Context.MODE_PRIVATE);

		// The disk cache lives in a "Cache" folder under the "miked sites" directory obtained from
		// StorageUtils.
		cacheDir = StorageUtils.getOwnCacheDirectory(ctx, directoryName+"/Cache");

		// ImageLoader is a process-wide singleton, so every ImageDownloader shares one loader; the
		// library applies only the first init call.
		imageLoader = ImageLoader.getInstance();  

		// One loader thread at priority 3 fetches images one after another, and the disc cache
		// names files by a hash of the URI.
		config = new ImageLoaderConfiguration.Builder(ctx)
		.threadPoolSize(1)
		.threadPriority(Thread.MIN_PRIORITY + 2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new UsingFreqLimitedMemoryCache(50 * 1024 * 1024))
		.memoryCache(new WeakMemoryCache())
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileCount(200)
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.build();

		imageLoader.init(config);

		// Options passed to each display call: loaded images are kept in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory().cacheOnDisc().build();

	}


	/**
	 * Compresses to JPEG at quality 99 into a byte array; if the first attempt throws, it tries
	 * once more and a second exception propagates.
	 */
	private static byte[] encodeToBlob(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();


		try {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		} catch (Exception e) {
			image.compress(Bitmap.CompressFormat.JPEG, 99, baos);
		}

		byte[] b = baos.toByteArray();

		return b;
	}



	public void displayImageImageView(final ImageView imageView, String url,
			final ProgressBar spinner) {

		// The preference defaults to true when unset; when false, the view and spinner are left
		// unchanged.
		if (sharedPreferences.getBoolean("LoadImages", true) == true) {

			final String imageURI;

			String iURI = "";

			try {
				iURI = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

			} catch (Exception e) {}

			// Copied into a final variable for the UI-thread runnable below, which needs ctx to be
			// an Activity for its cast to succeed.
			imageURI = iURI;

			((Activity) ctx).runOnUiThread(new Runnable() {


				@Override
				public void run() {
					// The view remembers the image it was last given.
					imageView.setTag(imageURI);
					imageLoader.displayImage(imageURI, imageView,
							options, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(
								String imageUri, View view) {
							// A load is cancelled when its view has been given another image, shown
							// from the cache or still loading: that view keeps what it shows.
							try {
								if (imageURI.equals(imageView.getTag()))
									imageView.setImageResource(R.drawable.ic_not_loaded);
							} catch (Exception e) {}	

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The spinner is optional, so every callback checks it for null.
							if (spinner != null) {
								spinner.setVisibility(View.INVISIBLE);	
							}
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							if (spinner != null) {
								spinner.setVisibility(View.INVISIBLE);
							}
							try {
								// A failed load leaves the placeholder in the view.
								imageView.setImageResource(R.drawable.ic_not_loaded);
							} catch (Exception e) {}	

						}

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							try {
								// The placeholder shows while the image loads.
								imageView.setImageResource(R.drawable.ic_not_loaded);
							} catch (Exception e) {}


							if (spinner != null) {
								spinner.setVisibility(View.VISIBLE);
							}
						}

					},new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {

							if (spinner != null) {
								// Percent of bytes read, e.g. 512 of 2048 gives 25.
								spinner.setProgress(Math.round(100.0f * current / total));
							}

						}
					});

				}
			});



		}

	}

}
