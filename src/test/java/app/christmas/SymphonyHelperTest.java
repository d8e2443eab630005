/*
 * Exercises SymphonyHelper on a database reset before each test. A custom symphony with ordered
 * steps is saved, saved again, reloaded and deleted. A context reporting another package name
 * shows how the build list fails.
 */
package app.christmas;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import app.db.FreshDb;
import app.scene2.DeviceInfo2;
import app.scene2.Scene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymphonyHelperTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void customSymphonyIsSavedLoadedAndDeleted() {
        Scene scene = SymphonyHelper.createSymphony("Flow", true);
        for (int mode = 5; mode <= 6; mode++) {            // as ActivityCustomSymphonyEdit.addStep
            DeviceInfo2 step = new DeviceInfo2(true);
            // Each step's name holds the symphony's id, which is how the step rows are later found
            // by master id.
            step.setName(scene.getId());
            step.setMode(mode);
            scene.getDevices().add(step);
        }
        SymphonyHelper.saveSymphony(scene, ctx);
        scene.getDevices().remove(0);
        SymphonyHelper.saveSymphony(scene, ctx);           // saving again replaces the steps

        Scene loaded = SymphonyHelper.loadSymphony(ctx, scene.getId());
        assertEquals("Flow", loaded.getName());
        assertEquals(6, loaded.getDevices().get(0).getMode());
        assertEquals(1, loaded.getDevices().size());
        // The symphony was created with true, so it is absent from the list loaded with false.
        assertTrue(SymphonyHelper.loadSymphonies(false).isEmpty());

        SymphonyHelper.deleteSymphony(ctx, scene.getId());
        assertNull(SymphonyHelper.loadSymphonyById(scene.getId()));
        // Deleting a symphony also deletes its step rows.
        assertTrue(CustomSymphonyModeItemDao.getInstance().findByMasterId(scene.getId()).isEmpty());
    }

    /** A missing symphony_SymphonyBuild_N string fails loudly rather than giving a blank item. */
    @Test(expected = Resources.NotFoundException.class)
    public void missingBuildStringThrows() {
        Context other = new ContextWrapper(ctx) {
            @Override
            public String getPackageName() {
                // Only the reported package name differs from the app context, and that alone must
                // make getBuildItems throw.
                return "no.such.pkg";
            }
        };
        SymphonyHelper.getBuildItems(other);
    }
}
