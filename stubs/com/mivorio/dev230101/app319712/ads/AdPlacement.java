/*
 * Part of the ad service stand-in (see AdLoader): where on a screen an ad would go.
 */
package com.mivorio.dev230101.app319712.ads;

public enum AdPlacement {
	CONTENT
}
