// Stand-in for the Android host's launcher: `mvn -q test -Dtest=Start -Dsteps='STEP;STEP;...'` (see README).
package host;

import com.valnotor.android.javascript.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class Start {
    @Test
    public void run() throws Exception {
        Host.launch();
        Host.print("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            try {
                Host.step(step);
            } catch (Exception e) {
                System.out.println("[step failed] " + e);
            }
            Host.print(step.trim());
        }
    }
}
