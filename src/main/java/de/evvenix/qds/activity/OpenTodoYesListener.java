/*
 * Handles the yes button by passing the originating listener's check to the activity's offenTodo,
 * which reopens it.
 */
package de.evvenix.qds.activity;

import android.content.DialogInterface;

class OpenTodoYesListener implements DialogInterface.OnClickListener {

    final OpenTodoClickListener listener;

    OpenTodoYesListener(final OpenTodoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.listener.activity.offenTodo(this.listener.pruefungen);
    }

}
