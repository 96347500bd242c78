/*
 * Glide configuration hook: when a is called, it stores DecodeFormat.PREFER_ARGB_8888 in the
 * builder's g field.
 */
package com.mivorio.dev672710.app690303;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
