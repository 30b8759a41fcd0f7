/*
 * Callback through which a view holder reports a click on a view.
 */
package com.welneria.anyfeed.things;

import android.view.View;

public interface ViewHolderClickListener {
    public void onClick(View v);
}
