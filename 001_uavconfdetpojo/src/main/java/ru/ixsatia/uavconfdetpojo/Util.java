package ru.ixsatia.uavconfdetpojo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Вспомогательные функции: хэш, hex-представление, xor
 */
public final class Util {

	private Util() {
	}

	/**
	 * MD5 от строки в UTF-8
	 */
	public static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * hex строка в нижнем регистре, 2 символа на байт
	 */
	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			sb.append(String.format("%02x", v));
		}
		return sb.toString();
	}

	/**
	 * xor данных с циклически повторяемым ключом
	 */
	public static byte[] xor(byte[] data, byte[] key) {
		byte[] res = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			res[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return res;
	}

	/**
	 * hex дамп: байты через пробел, по 16 в строке
	 */
	public static String toHexDump(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) sb.append(i % 16 == 0 ? '\n' : ' ');
			sb.append(String.format("%02x", b[i]));
		}
		return sb.toString();
	}
}
