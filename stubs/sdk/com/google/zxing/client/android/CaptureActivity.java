/*
 * Stand-in for the zxing barcode scanner screen: no camera here; the frame is the image file
 * scan.png in external storage, decoded with zxing. Answers 520 with the text in extra "ser",
 * or is cancelled when there is no file or no code in it.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
	private static final int RESULT_SCANNED = 520;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(new File(Environment.getExternalStorageDirectory(), "scan.png"));
		if (text != null) {
			Intent intent = new Intent();
			intent.putExtra("ser", text);
			setResult(RESULT_SCANNED, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		// Finishes at once, unlike zxing's scanner, which keeps a live camera preview open until a
		// code is read or the user backs out.
		finish();
	}

	/** The text of the code in the image, or null when there is no image or no code. */
	private String decode(File file) {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				return null;
			}
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
			return new MultiFormatReader().decode(bitmap).getText();
		} catch (IOException e) {
			// no file, or not one that can be read
			return null;
		} catch (NotFoundException e) {
			return null;
		}
	}
}
