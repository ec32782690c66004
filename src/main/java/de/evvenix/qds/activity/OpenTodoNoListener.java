/*
 * Handles the no button by doing nothing; an AlertDialog button click dismisses the dialog by
 * itself.
 */
package de.evvenix.qds.activity;

import android.content.DialogInterface;

class OpenTodoNoListener implements DialogInterface.OnClickListener {

    final OpenTodoClickListener listener;

    OpenTodoNoListener(final OpenTodoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }

}
