/*
 * Reads and writes whole text files in the app's private internal storage through the Context.
 * read passes IOException to the caller, while save catches every failure and reports it as false.
 */
package com.prilavia.date.utils.file;

import android.content.Context;

import com.prilavia.date.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 操作手机内存的文件
 */
public class FileService {
	private Context context;

	public FileService(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 读取 fileName 文件
	 */
	public String read(String fileName) throws IOException {
		// A missing file throws FileNotFoundException, an IOException, before any stream is
		// opened.
		FileInputStream inStream = context.openFileInput(fileName);
		ByteArrayOutputStream arrayOutStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while ((len = inStream.read(buffer)) != -1) {
				arrayOutStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		byte[] data = arrayOutStream.toByteArray();
		// Uses the platform default charset, matching content.getBytes() in save.
		String result = new String(data);
		return result;
	}

	/**
	 * 保存 fileName 文件
	 */
	public boolean save(String fileName, String content) {
		boolean saved = false;
		try {
			// MODE_PRIVATE replaces any existing file with that name rather than appending.
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			try {
				fos.write(content.getBytes());
			} finally {
				fos.close();
			}
			// Reached only when both write and close succeed.
			saved = true;
		} catch (Exception e) {
			Logger.e("save", "文件操作出错");
			e.printStackTrace();
		}
		return saved;
	}
}
