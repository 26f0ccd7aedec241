/*
 * Checks that every static field of each id table in the left column holds the same value as the R
 * field of the same name in the right column. Int arrays, such as styleables, are compared by
 * content.
 */
package app.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;

import app.res.AnimRes;
import app.res.DrawableRes;
import app.res2.DrawableIds;
import xyz.alvomex.wuster.R;

public class ResourceIdTablesTest {
    @Test
    public void everyTableFieldHasTheIdOfTheSameNameInR() throws Exception {
        Class<?>[][] tables = {{AnimRes.class, R.anim.class}, {DrawableRes.class, R.drawable.class},
                {DrawableIds.class, R.drawable.class}, {Dimens.class, R.dimen.class}, {Ids.class, R.id.class},
                {Styleables.class, R.styleable.class}};
        for (Class<?>[] t : tables) {
            for (Field f : t[0].getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                // A name with no R field makes getField throw NoSuchFieldException, which fails
                // the test.
                Object r = t[1].getField(f.getName()).get(null);
                if (r instanceof int[]) assertArrayEquals(f.toString(), (int[]) r, (int[]) f.get(null));
                else assertEquals(f.toString(), r, f.get(null));
            }
        }
    }
}
