/*
 * Checks that WidgetConfigurationDao saves, updates, reads and deletes widget rows in a database
 * created fresh for each test. FreshDb.reset in setUp drops the cached singletons, so rows from
 * other tests cannot leak in. item builds each row with uniId formed as widgetId:childId. The one
 * test saves rows out of order, saves one row twice, then reads and deletes them.
 */
package app.christmas;

import static org.junit.Assert.*;

import app.db.FreshDb;
import app.scene2.WidgetInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationDaoTest {

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
    }

    private static WidgetInfo item(int widgetId, String childId, int itemNo) {
        WidgetInfo w = new WidgetInfo();                   // as WidgetManagerActivity
        w.setWidgetId(widgetId);
        w.setType(1);
        w.setChildId(childId);
        w.setItemNo(itemNo);
        w.setChildName("name " + childId);
        // For widget 7 and child g1 this gives "7:g1", the key the later findByUniId("7:g2")
        // lookup relies on.
        w.setUniId(widgetId + ":" + childId);
        return w;
    }

    @Test
    public void widgetConfigurationIsStoredAndReadInItemOrder() {
        WidgetConfigurationDao dao = WidgetConfigurationDao.getInstance();
        // Saved before g1 although its item number is higher, so g1 coming first at index 0 shows
        // rows are read by itemNo, not by insertion order.
        dao.save(item(7, "g2", 1));
        WidgetInfo first = item(7, "g1", 0);
        first.setIsOnline(true);
        dao.save(first);
        dao.save(item(8, "g1", 0));
        first.setIsOpen(true);
        dao.save(first);                                   // same uniId updates the row

        ArrayList<WidgetInfo> rows = dao.findByWidgetId(7);
        // Two rows, not three: widget 8's row is excluded, and the second save of first replaced
        // its row instead of adding one.
        assertEquals(2, rows.size());
        assertEquals("g1", rows.get(0).getChildId());
        assertTrue(rows.get(0).isIsOnline() && rows.get(0).isIsOpen());
        assertEquals("name g2", dao.findByUniId("7:g2").getChildName());

        dao.deleteByChildId("g1");
        assertTrue(dao.findByChildId("g1").isEmpty());
        // deleteByChildId removes g1 from every widget, 7 and 8 alike, so widget 7 keeps only its
        // g2 row.
        assertEquals(1, dao.findByWidgetId(7).size());
    }
}
