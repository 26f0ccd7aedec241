package xyz.alvomex.wuster;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void startsAsTheManifestsApplication() {
        assertSame(RuntimeEnvironment.getApplication(), App.getContext());
    }
}
