package com.galdevia.server.common.utilities;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Generates 36 character GUIDs (8-4-4-4-12 upper case hex digits).
 */
public class GUIDGenerator {
	private Random random = new Random();
	private SecureRandom secureRandom = new SecureRandom();

	/**
	 * @param secure true draws the digits from a SecureRandom, false from a plain Random
	 */
	public String generateGUID(boolean secure) {
		Random source = secure ? secureRandom : random;
		StringBuilder guid = new StringBuilder(36);
		for (int i = 0; i < 32; i++) {
			if (i == 8 || i == 12 || i == 16 || i == 20)
				guid.append('-');
			guid.append(Character.toUpperCase(Character.forDigit(source.nextInt(16), 16)));
		}
		return guid.toString();
	}
}
