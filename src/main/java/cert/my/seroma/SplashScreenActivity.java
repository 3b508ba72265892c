/*
 * Shows the splash layout for 3000 ms on a background thread, then opens LoginSignupActivity and
 * finishes itself.
 */
package cert.my.seroma;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    Thread timerThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        final int SPLASH_DURATION = 3000;
        final Intent intent = new Intent(this, LoginSignupActivity.class);
        timerThread = new Thread() {
            public void run() {
                try{
                    // Thread.sleep is static and pauses this background thread, not the UI thread.
                    this.sleep(SPLASH_DURATION);
                    startActivity(intent);
                    finish();
                }catch(Exception ex){
                }
            }
        };
        timerThread.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the sleep with an exception that the empty catch swallows, so leaving
        // early never opens the login screen.
        timerThread.interrupt();
    }
}
