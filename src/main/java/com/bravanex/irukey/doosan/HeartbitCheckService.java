/*
 * Background service that ends the app once it has stayed out of the foreground for more than a
 * minute. Each onStartCommand starts a daemon worker that wakes every 5 s and asks ActivityManager
 * whether a foreground process lists this package. saveTime records when the app went to the
 * background, and flagForeground resets that time once per switch. When the gap passes 60 s the
 * worker finishes the known activities and kills the app's process; flagStoped, shared by all
 * workers and set in onDestroy, ends the loops.
 */
package com.bravanex.irukey.doosan;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import static android.app.Activity.RESULT_CANCELED;

public class HeartbitCheckService extends Service {

    private Boolean flagForeground;
    /**
     * volatile so that a value set by onDestroy on the main thread, or by another worker, is seen
     * by each loop.
     */
    private volatile Boolean flagStoped = false;
    /**
     * Start of the current background stretch, set at creation and again on the first background
     * check after a foreground one.
     */
    private long saveTime;

    public HeartbitCheckService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        flagForeground = false;
        saveTime = System.currentTimeMillis();
        Log.d("SGTEST", "Service Start");
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A new worker starts on every start request, and all workers share flagStoped,
        // flagForeground and saveTime.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // codes to handle a new request
                while(!flagStoped){
                    Log.d("SGTEST","Tread Start");
                    try{
                        // An interrupt or any other exception while sleeping ends this worker's
                        // loop without stopping the service.
                        Thread.sleep(1000L * 5L);
                    }catch(Exception e){
                        LogWrapper.log("HeartBitCheck Service END - Error : " + e);
                        break;
                    }
                    if (isRunningApplication()) {
                        if (isAppIsInBackground(getApplicationContext())) {
                            // Only the first background check after a foreground one resets the
                            // clock, so the minute counts from when the background state was first
                            // seen, up to 5 s after the switch.
                            if (flagForeground == true) {
                                saveTime = System.currentTimeMillis();
                                flagForeground = false;
                                Log.d("SGTEST", "Flag Reset");
                            }
                            Log.d("SGTEST", "Application BackGround");
                            // With saveTime at 0 and checks every 5 s, the check at 60 s is not
                            // yet more than 60,000 ms, so the check at 65 s is the first to stop
                            // the service and kill the process.
                            if (1000L * 60L < (System.currentTimeMillis() - saveTime) ){
                                flagStoped = true;
                                stopSelf();
                                runningApplicationPIDKill();
                                Log.d("SGTEST","Thread in Kill Command");
                            }
                        } else {
                            Log.d("SGTEST", "Application ForeGround");
                            flagForeground = true;
                        }
                    } else {
                        //All Activities Killed
                        Log.d("SGTEST", "Thread Stop");
                        flagStoped = true;
                        stopSelf();
                    }
                }
            }
        });
        worker.setDaemon(true);
        worker.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each worker reads the flag only at the top of its loop, after its current 5 s sleep and
        // checks have finished.
        flagStoped = true;
    }

    public void runningApplicationPIDKill(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();

        // Matches only a process named exactly as the package, and finishes the activities before
        // killing that process by pid.
        if(pids != null){
            for(ActivityManager.RunningAppProcessInfo rapi : pids){
                if(rapi.processName.equals(this.getApplicationContext().getPackageName())){
                    killActivity();
                    android.os.Process.killProcess(rapi.pid);
                    am.killBackgroundProcesses(rapi.processName);
                    Log.d("SGTEST","Kill Process");
                }
            }
        }

    }

    /**
     * Finishes each of five activities whose static contexta is set, with RESULT_CANCELED and
     * finishAffinity, before the process is killed.
     */
    private void killActivity(){
        MainActivity main = (MainActivity) MainActivity.contexta;
        if (main != null) {
            main.setResult(RESULT_CANCELED);
            main.finishAffinity();
        }
        DetailActivity detail = (DetailActivity) DetailActivity.contexta;
        if (detail != null) {
            detail.setResult(RESULT_CANCELED);
            detail.finishAffinity();
        }
        GuideActivity guide = (GuideActivity) GuideActivity.contexta;
        if (guide != null) {
            guide.setResult(RESULT_CANCELED);
            guide.finishAffinity();
        }
        Passlock passlock = (Passlock) Passlock.contexta;
        if (passlock != null) {
            passlock.setResult(RESULT_CANCELED);
            passlock.finishAffinity();
        }
        PinActivity pinActivity = (PinActivity) PinActivity.contexta;
        if (pinActivity != null) {
            pinActivity.setResult(RESULT_CANCELED);
            pinActivity.finishAffinity();
        }

    }

    private boolean isAppIsInBackground(Context context) {
        // Starts as background and flips only when a process at IMPORTANCE_FOREGROUND lists this
        // package in its pkgList; an empty process list leaves it true.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * Always returns true, so the worker takes the background/foreground branch on every check.
     */
    public boolean isRunningApplication(){
        //항상 true 처리
        return true;
    }
}
