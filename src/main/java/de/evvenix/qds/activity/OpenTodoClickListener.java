/*
 * Asks in a yes/no dialog whether a finished check should be moved back to open. The yes listener
 * then calls the activity's offenTodo with the stored check, and the no listener does nothing.
 */
package de.evvenix.qds.activity;

import android.app.AlertDialog;
import android.view.View;

import de.evvenix.qds.R;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ThemeUtility;

class OpenTodoClickListener implements View.OnClickListener {

    final SofortFinishedToDoGroupListActivity activity;
    final Pruefungen pruefungen;

    OpenTodoClickListener(final SofortFinishedToDoGroupListActivity instance,
            final Pruefungen pruefungen) {
        this.activity = instance;
        this.pruefungen = pruefungen;
    }

    @Override
    public void onClick(final View v) {
        // The dialog is built on the themed context of the activity, so it follows the current
        // theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ThemeUtility.getAlertDialogThemeContext(this.activity));
        builder.setTitle(this.activity.getResources().getText(
                R.string.move_finished_todo));
        // The dialog is not cancelable, so back or a tap outside does not close it; it closes only
        // through yes or no.
        builder.setMessage(
                this.activity.getResources().getText(
                        R.string.move_finished_todo_question)).setCancelable(
                false).setPositiveButton(
                this.activity.getResources().getText(R.string.yes),
                new OpenTodoYesListener(this)).setNegativeButton(
                this.activity.getResources().getText(R.string.no),
                new OpenTodoNoListener(this));
        builder.create().show();
    }

}
