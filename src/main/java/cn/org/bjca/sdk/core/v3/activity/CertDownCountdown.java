/*
 * One countdown tick that moves onto the activity's UI thread; the activity reposts this same
 * instance every second.
 */
package cn.org.bjca.sdk.core.v3.activity;

class CertDownCountdown implements Runnable {
    final CertDownActivity activity;


    CertDownCountdown(CertDownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new CountdownUpdater(this));
    }

}
