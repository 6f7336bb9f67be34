package com.mivorio.dev230101.app319712;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Asks Glide to prefer 32-bit ARGB_8888 bitmaps when decoding images.
 */
public class GlideConfiguration implements a
	{
	@Override
	public void a(GlideBuilder builder)
		{
		builder.g = DecodeFormat.PREFER_ARGB_8888;
		}
	}
