package com.bumptech.glide;

/** Drops Glide's singleton, which stays bound to the Application of the test that made it. */
public final class GlideReset {
    public static void tearDown() {
        Glide.tearDown();
    }
}
