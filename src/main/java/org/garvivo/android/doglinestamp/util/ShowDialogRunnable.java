/*
 * Carries a NotificationTask to the main thread and shows its dialog there, using the notice text
 * and app id that parseAndCheck stored on the task.
 */
package org.garvivo.android.doglinestamp.util;

class ShowDialogRunnable implements Runnable {
    final NotificationTask task;

    ShowDialogRunnable(NotificationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.reviewPrompter.showUpdateDialog(task.activity, task.notificationText, task.appId);
    }
}
