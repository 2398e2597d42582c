/*
 * A dialog button listener whose click handler does nothing at all.
 */
package com.velmerix.illusion;

import android.content.DialogInterface;

public class EmptyOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
    }
}
