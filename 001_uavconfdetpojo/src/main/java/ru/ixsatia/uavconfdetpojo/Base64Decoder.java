package ru.ixsatia.uavconfdetpojo;

import java.util.Base64;

/**
 * Декодер base64
 */
public enum Base64Decoder {
	/**
	 * стандартный алфавит RFC 4648 с выравниванием
	 */
	RFC4648(Base64.getDecoder());

	private final Base64.Decoder decoder;

	Base64Decoder(Base64.Decoder decoder) {
		this.decoder = decoder;
	}

	public byte[] decode(String s) {
		return decoder.decode(s);
	}
}
