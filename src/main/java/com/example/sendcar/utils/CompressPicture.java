/*
 * Shrinks photos from a file path by decoding them at a reduced sample size and re-encoding them
 * as JPEG, either to a Base64 string or to a new file. Both public methods share getSmallBitmap's
 * two-pass decode.
 */
package com.example.sendcar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.example.sendcar.activity.UploadPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CompressPicture {

	 /** 
     * 压缩图片并转换为Base64字符串
     *  
     * @param path 图片路径
     * @return Base64编码的JPEG数据
     */  
    public static String bitmapToString(String path){
		Bitmap bitmap = getSmallBitmap(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);//参数100表示不压缩
		byte[] bytes=bos.toByteArray();
		Log.d("d","压缩后的大小="+bytes.length);
		return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


	private static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions, filling options without allocating pixels,
		// so the sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = UploadPhotoActivity.calculateInSampleSize(options, 480, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 压缩图片
	 */
	public static String compressImage(String oldPath,String newPath ,int quality) {
		Bitmap bitmap = getSmallBitmap(oldPath);
		File file = new File(newPath);
		try {
			if (!file.exists()) {
				File dir = file.getParentFile();
				dir.mkdirs();
			}else{
				// An existing target is deleted, and a new one gets its parent directories first.
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
					return null;
				}
				out.flush();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any failure, including a null decoded bitmap, returns null instead of a path.
			Log.e("d", "compressImage failed", e);
			return null;
		}
		return file.getPath();
	}


}
