/*
 * Callback that receives the adapter position of a clicked item.
 */
package com.minevan.bubbles.knife.wallpapers;

public interface ItemClickListener {
    void onItemClick(int position);
}
