/*
 * Runs one countdown tick on the UI thread: lowers the activity's seconds, shows them on the code
 * button and keeps it disabled. At zero or below it restores the label, enables the button and
 * clears countdownTask. Otherwise it reposts that task after one second, unless onDestroy has
 * cleared it.
 */
package cn.org.bjca.sdk.core.v3.activity;

class CountdownUpdater implements Runnable {
    final CertDownCountdown countdown;

    CountdownUpdater(CertDownCountdown countdown) {
        this.countdown = countdown;
    }

    @Override
    public void run() {
        countdown.activity.countdownSeconds--;
        countdown.activity.getCodeView.setText(String.format(" %dS ", countdown.activity.countdownSeconds));
        countdown.activity.getCodeView.setEnabled(false);
        if (countdown.activity.countdownSeconds <= 0) {
            countdown.activity.getCodeView.setText(countdown.activity.getResString("mo_ywx_cert_down_verify_code_get"));
            countdown.activity.getCodeView.setEnabled(true);
            countdown.activity.countdownTask = null;
        } else {
            if (countdown.activity.countdownTask != null) {
                countdown.activity.handler.postDelayed(countdown.activity.countdownTask, 1000);
            }
        }
    }
}
