/*
 * Decodes an image from the path passed as the first argument, rotates it by the orientation read
 * from that file and, for non-local sources, scales it down, then saves the result and reports
 * where it went. onPreExecute calls the listener's onStart and doInBackground delegates to
 * process. onPostExecute passes the returned path to deliverResult, which calls onDone with the
 * width and height that process stored in fields. Those fields are shared between the background
 * step and the callback, so the reported size always belongs to the last process run on this
 * instance. Any exception during processing yields a null path and zero dimensions.
 */
package com.soldador.iwifi.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.lorletec.android.lib.utils.StringUtils;
import com.soldador.iwifi.base.AppConstants;
import com.soldador.iwifi.util.BitmapFileUtils;
import com.soldador.iwifi.util.image.BitmapSampler;
import com.soldador.iwifi.util.image.ImageCacheDir;
import com.soldador.iwifi.util.image.ImageFileUtils;

import java.io.File;

/**
 * <p>图片加载并存储的异步工具类<p>
 */
public class BitmapLoadTask extends AsyncTask<String, Void, String> {
	private Options options;
	private Listener listener;
	/**
	 * Size of the bitmap handed to saveBitmap, written by process and read by deliverResult; both
	 * stay 0 when nothing is decoded.
	 */
	private int width = 0;
	private int height = 0;
	
	
	/**
	 * 回调接口
	 */
	public interface Listener {
		public void onStart();
		/**
		 * 当加载完成时调用
		 * @param destPath 图片存储路径
		 * @param swidth 图片宽度
		 * @param sheight 图片高度
		 */
		public void onDone(String destPath, int swidth, int sheight);
	}
	
	
	/**
	 * <p>
	 * options中至少要设置 <strong>config</strong>, <strong>reqWidth</strong>,
	 * <strong>reqHeight</strong> ，
	 * <strong>isLocalFile</strong>和
	 * <strong>savePath</strong>
	 * 如果不设置，该类会自动选择system默认配置，
	 * config将会被指定ARGB_8888
	 * </p>
	 * @param options 设置类
	 * @param listener 回调接口
	 */
	public BitmapLoadTask(Options options, Listener listener) {
		// A null Options falls back to defaults: reqWidth and reqHeight 0, isLocalFile and
		// keepRatio false, savePath null.
		if (options != null) {
			this.options = options;
		} else {
			this.options = new Options();
		}
		// A caller-supplied Options without a config is changed in place, so the caller's object
		// also ends up with ARGB_8888.
		if (this.options.config == null) {
			this.options.config = Bitmap.Config.ARGB_8888;
		}
		
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStart();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return process(params);
	}

	/**
	 * 开始执行处理图片的方法，可直接调用启动处理
	 * @param params path filepath
	 */
	protected String process(String... params) {
		
		String path = null;
		try {
			// An empty params array throws here, and the catch below turns that into a null
			// result.
			String filepath = params[0];
			Bitmap rawBmp;
			
			// Local files are decoded at full size; other sources go through the sampled decode,
			// which uses the requested size, config and keepRatio.
			if (options.isLocalFile) {
				rawBmp = BitmapFileUtils.decodeFile(filepath);
			} else {
				rawBmp = BitmapSampler.decodeSampledBitmap(filepath, options.reqWidth, options.reqHeight, options.config, options.keepRatio);
			}
			
			// The rotation comes from the same path in both branches, so it is applied to local
			// and sampled bitmaps alike.
			int degree = ImageFileUtils.readRotationDegree(filepath);
			Bitmap bmp;
			
			if (rawBmp != null) {
				
				float radio = 1.0F;
				int bmpWidth = rawBmp.getWidth();
				int bmpHeight = rawBmp.getHeight();
				
				if (!options.isLocalFile){
					// Only non-local images get a scale factor; local images keep radio at 1.0, so
					// at most a rotation is applied to them.
					radio = BitmapSampler.calculateScale(bmpWidth, bmpHeight, options.reqWidth, options.reqHeight, degree, options.keepRatio);
				}
				
				Matrix matrix = null;
				
				// A new bitmap is built only when rotation or shrinking is needed, and radio of
				// 1.0 or more never enlarges. For example, 800x600 with degree 90 and radio 0.5 is
				// rotated to 600x800 and then scaled to 300x400.
				if (degree != 0 || radio < 1.0F) {
					matrix = new Matrix();
					
					if (degree != 0) {
						matrix.setRotate(degree);
					}
					
					if (radio < 1.0F) {
						matrix.postScale(radio, radio);
					}
					
					bmp = Bitmap.createBitmap(rawBmp, 0, 0, rawBmp.getWidth(), rawBmp.getHeight(), matrix, true);
					// createBitmap can return the source itself, so the raw bitmap is recycled
					// only when a distinct copy was made; otherwise, including a null result, the
					// raw bitmap is kept.
					if (bmp != null && rawBmp != bmp) {
						rawBmp.recycle();
						System.gc();
					} else {
						bmp = rawBmp;
					}
					
				} else {
					bmp = rawBmp;
				}
				
			} else {
				bmp = rawBmp;
			}
			
			if (bmp != null) {
				
				if (StringUtils.isEmpty(options.savePath)) {
					path = ImageCacheDir.createImagePath();
				} else {
					path = options.savePath;
					
					// A savePath with no slash or backslash is treated as a bare file name under
					// TEMP_DIR, and its folder is created first. A savePath containing a separator
					// is used unchanged, with no folders created.
					if (path.indexOf("/") == -1 && path.indexOf("\\") == -1) {
						path = AppConstants.StoragePaths.TEMP_DIR + File.separator + path; 
						File destFile = new File(path);
						
						File parent = destFile.getParentFile();
						if (!parent.exists() || !parent.isDirectory()) {
							parent.mkdirs();
						}
					}
					
				}
				
				// Recorded after rotation and scaling, so the listener gets the size of the saved
				// image.
				this.width = bmp.getWidth();
				this.height = bmp.getHeight();
				
				// The value passed to saveBitmap is 512 for sampled sources and 4096 for local
				// files.
				int compassLevel = 512;
				if (options.isLocalFile) {
					compassLevel = 4096; 
				}  
				
				path = ImageFileUtils.saveBitmap(bmp, path, compassLevel);
				
				// The task owns the bitmap it decoded, so it is freed once the file is written.
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				
			}		
			
		} catch (Exception e) {
			e.printStackTrace();
			path = null;
			this.width = 0;
			this.height = 0;
		}
		
		return path;
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
	/**
	 * Kept separate from onPostExecute so code that runs process directly can still report through
	 * the listener. It passes the width and height fields, not values derived from the result.
	 */
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onDone(result, width, height);
		}
	}
	
	/**
	 * <p>
	 * 该类是生成图片的一些配置，请注意不同类型图片读取要设置的参数不一样
	 * </p>
	 *
	 */
	public static class Options {
		/**
		 * 图片的存储文件名称
		 */
		public String savePath;
		/**
		 * 图片期望的宽度
		 */
		public int reqWidth;
		/**
		 * 图片期望的高度
		 */
		public int reqHeight;
		/**
		 * 是否为本地图片文件
		 */
		public boolean isLocalFile;
		/**
		 * 图片的颜色格式
		 */
		public Bitmap.Config config;
		/**
		 * 是否保持原有的长宽比
		 */
		public boolean keepRatio;
	}
}
