package d5;

import android.app.Activity;
import android.os.Bundle;

import messaging.Messenger;

/**
 * Stand-in for the Flutter embedding's activity: onCreate makes the engine's messenger and hands it
 * to the engine-configuration hook, where the app registers its channels.
 */
public class BaseActivity extends Activity {
    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new Messenger();
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(Messenger messenger) {
    }
}
