/*
 * Reads a whole file into a byte array and writes a string to a file, either replacing or
 * appending it, through static helpers that share nothing but the log tag. A missing file is
 * reported in the log and returns null on read, while a missing file is created on demand before a
 * write.
 */
package com.sydedex.chexingtong.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 文件管理类
 * 
 *
 */
public class FileManager {
	private static String TAG = "FileManager";
	/**
	 * 获取文件数据
	 * 
	 * @param filepath
	 *            文件路径
	 * @return
	 * @throws Exception
	 */
	public static byte[] getFileData(String filepath) throws Exception {
		// Stays null when the file does not exist, so callers must null-check the result.
		byte[] inByte = null;
		File file = new File(filepath);
		if (file.exists()) {
			FileInputStream is = new FileInputStream(file);
			DataInputStream servletIn = new DataInputStream(is);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] bufferByte = new byte[256];
			// Copies in 256-byte chunks until read returns -1; a 600-byte file is taken in reads
			// of 256, 256 and 88.
			while (true) {
				int l = servletIn.read(bufferByte);
				if (l > -1) {
					bout.write(bufferByte, 0, l);
					bout.flush();
				} else {
					break;
				}

			}
			inByte = bout.toByteArray();
			servletIn.close();
			bout.close();
			// An empty file also yields null, so null means either missing or zero-length.
			if (inByte.length == 0)
				inByte = null;
		} else {
			Log.i(TAG, "------file is not exist---------");
		}

		return inByte;
	}

	/**
	 * 写文件
	 * 
	 * @param filepath
	 * @param data
	 * @param iscontinue
	 *            FALSE 为覆盖文件,TRUE为追加到文件
	 * @return
	 * @throws Exception
	 */
	public static boolean writeFileData(String filepath, String data, boolean iscontinue)
			throws Exception {
		File file = new File(filepath);
		if (!file.exists()) {
			file.createNewFile();
			Log.i(TAG, "------create new logfile---------");

		}
		// A file that exists but cannot be written returns false here instead of reaching the
		// stream constructor.
		if (!file.canWrite()) {
			Log.i(TAG, "------file is not can write---------");
			return false;
		}

		// The second argument selects append when true and overwrite when false.
		FileOutputStream fout = new FileOutputStream(file, iscontinue);
		// Encodes the string with the platform default charset.
		OutputStreamWriter osw = new OutputStreamWriter(fout);
		try {
			osw.write(data);
			osw.flush();
		} finally {
			osw.close();
			fout.close();
		}
		return true;
	}

}
