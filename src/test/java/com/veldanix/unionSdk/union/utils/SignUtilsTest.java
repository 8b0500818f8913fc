package com.veldanix.unionSdk.union.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignUtilsTest {
    @Test
    public void signIsTheMd5HexOfTheUtf8Text() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc").toLowerCase());
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SignUtils.sign("中文").toLowerCase());
    }
}
