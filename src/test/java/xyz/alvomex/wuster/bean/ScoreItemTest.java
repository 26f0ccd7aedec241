/*
 * Checks how ScoreItem groups and orders grades. The score helper builds each item from JSON
 * through Gson, setting only the name, semester and score. The test then compares semester and
 * academic-year keys and sorts a mixed list with ScoreItem.Sorter.
 */
package xyz.alvomex.wuster.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import home.TaggedItem;

import org.junit.Test;

public class ScoreItemTest {

    private static ScoreItem score(String semester, float score) {
        // The float is concatenated into the JSON, so 71 becomes 71.0, and every item gets the
        // same name.
        return new Gson().fromJson("{\"name\":\"c\",\"semester\":\"" + semester + "\",\"score\":" + score + "}",
                ScoreItem.class);
    }

    /**
     * The score list cuts sections where the semester (or, in the year view, the academic year)
     * changes, and lists each section best score first.
     */
    @Test
    public void sectionsBySemesterOrYearAndSortsBestFirst() {
        ScoreItem a = score("2023-2024-1", 71), b = score("2023-2024-2", 93), c = score("2024-2025-1", 85);
        assertFalse(a.compareSemester(b));
        assertTrue(a.compareSemester(score("2023-2024-1", 60)));
        // 2023-2024-1 and 2023-2024-2 share the year 2023-2024, while 2024-2025-1 falls in another
        // year.
        assertTrue(a.compareYear(b));
        assertFalse(b.compareYear(c));

        List<TaggedItem> list = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(list, new ScoreItem.Sorter(false));
        assertEquals(Arrays.asList(b, c, a), list);
    }
}
