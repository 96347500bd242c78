/*
 * Told which photo of an index was tapped.
 */
package com.mivorio.dev672710.app690303;

public interface OnPhotoClickListener {
    void openPhoto(int position);
}
