/*
 * Runs through AsyncTask. execute(url) calls doInBackground on a worker thread, which uses only
 * the first url, and onPostExecute then hands the Bitmap to the ImageView on the main thread.
 */
package com.syvelio.amjilt.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes a picture off the main thread, then sets it on the ImageView. A picture
 * that can't be had leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	
	ImageView imageView;
	
	public DownloadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				// decodeStream returns null for bytes that are not an image, and onPostExecute
				// treats that like a failed download; the finally block closes the stream either
				// way.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null)
			imageView.setImageBitmap(result);
	}
}
