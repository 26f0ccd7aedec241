/*
 * Runs under Robolectric so that the User singleton, its LiveData and AppPrefs.store work off a
 * device. The test walks through one sign-in and one sign-out and checks that the current
 * instance, the observed value and the stored "user" entry always change together.
 */
package xyz.alvomex.wuster.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.support.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    /**
     * Signed out, the current user is the default one; a community sign-in is kept in the store
     * where logout removes it, and handed to the observers; signing out again drops it.
     */
    @Test
    public void currentUserFollowsSignInAndOut() {
        // Resets the shared singleton first, because another test may have left a signed-in user
        // behind.
        User.setDefaultInstance();
        assertTrue(User.getInstance().isDefault());

        User signedIn = new Gson().fromJson(
                "{\"itemType\":\"user\",\"id\":7,\"username\":\"wallace\",\"token\":\"abc\",\"studentId\":\"\"}",
                User.class);
        User.setInstance(signedIn);
        assertFalse(User.getInstance().isDefault());
        assertTrue(User.getInstance().isPlanetLogin());
        assertFalse(User.getInstance().isBind());
        assertSame(signedIn, User.getLiveDataInstance().getValue());
        // Reading the stored JSON back proves that setInstance persisted the user and did not only
        // keep it in memory.
        User stored = new Gson().fromJson(AppPrefs.store.getString("user", null), User.class);
        assertEquals(7, stored.getId());
        assertEquals("abc", stored.getToken());

        User.setDefaultInstance();
        assertTrue(User.getLiveDataInstance().getValue().isDefault());
        // Signing out removes the key, so the null fallback is returned.
        assertNull(AppPrefs.store.getString("user", null));
    }
}
