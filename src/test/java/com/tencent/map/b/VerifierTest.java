package com.tencent.map.b;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class VerifierTest {

    @Test
    public void refusesBadNamesAndKeys() {
        Verifier verifier = Verifier.getInstance();
        String wellFormed = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234";
        // names: missing, empty, not letters and digits
        assertFalse(verifier.verify(null, wellFormed));
        assertFalse(verifier.verify("", wellFormed));
        assertFalse(verifier.verify("de.zhou", wellFormed));
        // keys: missing, too short (refused, not thrown), too long, characters outside the alphabet
        assertFalse(verifier.verify("dezhou", null));
        assertFalse(verifier.verify("dezhou", "ABCDEFGHIJKLMNOPQRSTUVWXYZ23"));
        assertFalse(verifier.verify("dezhou", wellFormed + "5"));
        assertFalse(verifier.verify("dezhou", "ABCDEFGHIJKLMNOPQRSTUVWXYZ018"));
        assertFalse(verifier.verify("dezhou", "abcdefghijklmnopqrstuvwxyz234"));
        // well formed, but not issued for the name: wrong name part and wrong checksum
        assertFalse(verifier.verify("dezhou", wellFormed));
        assertFalse(verifier.verify("dezhou", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAA"));
    }
}
