/*
 * A single callback that a grid hands each tap to, naming the photo by its index.
 */
package com.mivorio.dev230101.app319712;

/**
 * Told which photo of the grid was tapped.
 */
public interface PhotoClickListener {

	void onPhotoClick(int index);
}
