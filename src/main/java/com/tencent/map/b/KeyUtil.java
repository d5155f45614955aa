package com.tencent.map.b;

/**
 * Helpers of Verifier's key check: character values, the well-formed name and key, the CRC-16
 * table of the checksum and the alphabet that keys are written in.
 */
final class KeyUtil
{
	/** the length of a key; its last two characters are the checksum over the first 27 */
	private static final int KEY_LENGTH = 29;

	/** base32 digits (RFC 4648); a key holds only these */
	static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	/** CRC-16 table, reflected polynomial 0xA001 */
	static final int[] TABLE = new int[256];

	static
	{
		for (int i = 0; i < 256; i++)
		{
			int c = i;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
			TABLE[i] = c;
		}
	}

	private KeyUtil() {}

	/** the value of a letter or digit (base 36, either case); -1 for any other character */
	static int charValue(char c)
	{
		return Character.digit(c, 36);
	}

	/** a name is one or more letters and digits */
	static boolean isValidName(String name)
	{
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++)
			if (charValue(name.charAt(i)) < 0)
				return false;
		return true;
	}

	/** a key is KEY_LENGTH characters of ALPHABET */
	static boolean isValidKey(String key)
	{
		if (key == null || key.length() != KEY_LENGTH)
			return false;
		for (int i = 0; i < KEY_LENGTH; i++)
			if (ALPHABET.indexOf(key.charAt(i)) < 0)
				return false;
		return true;
	}
}
