/*
 * Callback receiving the tapped view, its page item and its position.
 */
package com.fenrizo.ui;

import android.view.View;

public interface OnTitleClickListener {
	void onTitleClick(View v, FragItem item, int position);
}
