package com.fenvetix.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageHelperTest {

    @Test
    public void sampleSizeKeepsBothSidesAtLeastTheTarget() {
        // 4032x3024 halves to 2016x1512, then 1008x756, which is too small for 1024.
        assertEquals(2, ImageHelper.findLargestPowerOfTwoFactor(4032, 3024, 1024, 1024));
        // 4096 halves twice to exactly 1024, which still meets the target, so 4 is allowed.
        assertEquals(4, ImageHelper.findLargestPowerOfTwoFactor(4096, 4096, 1024, 1024));
        // A photo already smaller than the target is decoded whole.
        assertEquals(1, ImageHelper.findLargestPowerOfTwoFactor(800, 600, 1024, 1024));
    }
}
