/*
 * XORs every byte of an image with a fixed key and writes the result to a file; since XOR with the
 * same key undoes itself, one pass encrypts and a second decrypts. Both overloads close both
 * streams in finally blocks even when copying fails.
 */
package com.tellaza.guessxhy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Encrypt {
	public static final int XOR_CONST = 0x34;

	/**
	 * 加密 解密图片文件
	 */
	public static void encrImg(File image, File decrImg) throws Exception {
		InputStream in = new FileInputStream(image);
		try {
			OutputStream out = new FileOutputStream(decrImg);
			try {
				int c;
				while ((c = in.read()) > -1)
					out.write(c ^ XOR_CONST);
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Takes an already-open stream instead of a file, but still closes it when done.
	 */
	public static void encrImg(File decrImg, InputStream in) throws Exception {
		// 异或加密
		try {
			OutputStream out = new FileOutputStream(decrImg);
			try {
				int c;
				while ((c = in.read()) > -1)
					out.write(c ^ XOR_CONST);
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
