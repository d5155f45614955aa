package com.tencent.map.b;

/**
 * There is one shared instance, created lazily by getInstance.
 */
public final class Verifier
{
    private static Verifier instance = null;

    private Verifier() {}

    // used by KeyChecker: length-mixed sum of the character values
    private int keyHash(String paramString)
    {
        int length = paramString.length();
        int sum = 0;
        for (int i = 0; i < length; i++)
            sum += KeyUtil.charValue(paramString.charAt(i));
        return (length << 7) + length ^ sum;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized Verifier getInstance() {
        if (instance == null)
            instance = new Verifier();
        return instance;
    }

    public final boolean verify(String paramString1, String paramString2)
    {
        boolean bool = false;
        // isValidKey admits only keys of 29 characters, all that the checksum below reads.
        if (KeyUtil.isValidName(paramString1) && KeyUtil.isValidKey(paramString2)
                && new KeyChecker(this, (byte) 0).check(paramString1, paramString2))
        {
            int j = 0;
            for (int i = 0; i < 27; i++)
            {
                int i2 = KeyUtil.charValue(paramString2.charAt(i));
                // The shift binds before the mask, so this is 0xFF & (j >> 8).
                j = KeyUtil.TABLE[(0xFF & (j ^ i2))] ^ (0xFF & j >> 8);
            }
            // the characters at 27 and 28 are a checksum over the first 27
            if (paramString2.charAt(27) == KeyUtil.ALPHABET.charAt(0x1F & j)
                    && paramString2.charAt(28) == KeyUtil.ALPHABET.charAt(0x1F & j >> 5))
                bool = true;
        }
        return bool;
    }

    /** The key is issued for the name: its first three characters write keyHash(name) in ALPHABET. */
    private static final class KeyChecker
    {
        private final Verifier verifier;

        KeyChecker(Verifier verifier, byte unused)
        {
            this.verifier = verifier;
        }

        boolean check(String name, String key)
        {
            int h = verifier.keyHash(name);
            return key.charAt(0) == KeyUtil.ALPHABET.charAt(0x1F & h)
                    && key.charAt(1) == KeyUtil.ALPHABET.charAt(0x1F & h >> 5)
                    && key.charAt(2) == KeyUtil.ALPHABET.charAt(0x1F & h >> 10);
        }
    }
}
