/*
 * Provides static helpers for custom symphony scenes and the option lists used to edit them. A
 * scene is kept as a master record in CustomSymphonyModeDao, with its device entries in
 * CustomSymphonyModeItemDao, linked by the scene id. Saving writes the master and then replaces
 * its items, loading fetches the master and then attaches its items, and deleting removes both.
 * Effects are built once, on first use, into a static map of localized names. Build items and IC
 * type lists are rebuilt on every call, and each list numbers its own entries.
 */
package app.christmas;

import android.content.Context;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.ListValueItem;
import com.welrerio.wifi.Model.SymphonyEffect;
import com.welrerio.wifi.Model.SymphonyICTypeItem;

import app.scene2.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class SymphonyHelper {
   /**
    * Builds an unsaved scene with a fresh random UUID, the current time and an empty device list,
    * and bloop becomes the enabled flag. Nothing is stored until saveSymphony is called.
    */
   public static  Scene createSymphony(String name, boolean bloop) {

       Scene loopScene = new Scene();
       loopScene.setId( UUID.randomUUID().toString());
       loopScene.setName(name) ;
       loopScene.setCreateDate(new Date());
       loopScene.setEnabled(bloop);
       loopScene.setDevices(new ArrayList<>());
       return loopScene;
    }

    /**
     * Deletes the master row by id, then every item whose master id matches, so when both calls
     * succeed no items are left without their master.
     */
    public static void deleteSymphony(Context context,  String id)
    {
        CustomSymphonyModeDao dao = CustomSymphonyModeDao.getInstance();

        CustomSymphonyModeItemDao itemDao = CustomSymphonyModeItemDao.getInstance();
        dao.deleteById(id);
        itemDao.deleteByMasterId(id);
    }

    /**
     * Returns null when no master record has this id. Otherwise the scene's device list is
     * replaced by the stored items for its id.
     */
    public static Scene loadSymphony(Context context, String id)
    {
        Scene scene;
        CustomSymphonyModeDao dao = CustomSymphonyModeDao.getInstance();

        CustomSymphonyModeItemDao itemDao = CustomSymphonyModeItemDao.getInstance();
        scene = dao.findByUniId(id);
        if(scene == null)
            return null;

        scene.setDevices(itemDao.findByMasterId(scene.getId()));


        return scene;

    }

    /**
     * Effect table keyed by effectId, filled once by initEffects and afterwards only read.
     */
    private static  HashMap<Integer, SymphonyEffect> effects;
    /**
     * Keys by the effect's own id, so adding the same id twice replaces the earlier entry.
     */
    private static void addEffect( int effectId,  String name, SymphonyEffect.SymphonyEffectUIType uiType) {

        SymphonyEffect ef = new SymphonyEffect(effectId, name, uiType);
        effects.put(ef.effectId, ef);

    }
    /**
     * The guard makes repeat calls do nothing once the map is filled. Names are read from the
     * application context's string resources at the first call, so they keep that locale for the
     * life of the process. The 44 ids map to UI types in runs: 1, 3 and 4 take start and end
     * colors; 2 takes only a foreground color; 5 to 18 take foreground and background; 19 to 26
     * take first and second colors; 27 and 28 take only a background color; and 29 to 44 take no
     * color.
     */
    private static void initEffects()
    {
        if(SymphonyHelper.effects != null && SymphonyHelper.effects.size() > 0) return;

        Context c = App.getInstance();
        SymphonyHelper.effects = new HashMap<>();
        SymphonyHelper.addEffect(1, c.getString(R.string.symphony_SymphonyEffect1), SymphonyEffect.SymphonyEffectUIType.UIType_StartColor_EndColor);
        SymphonyHelper.addEffect(2, c.getString(R.string.symphony_SymphonyEffect2), SymphonyEffect.SymphonyEffectUIType.UIType_Only_ForegroundColor);
        SymphonyHelper.addEffect(3, c.getString(R.string.symphony_SymphonyEffect3), SymphonyEffect.SymphonyEffectUIType.UIType_StartColor_EndColor);
        SymphonyHelper.addEffect(4, c.getString(R.string.symphony_SymphonyEffect4), SymphonyEffect.SymphonyEffectUIType.UIType_StartColor_EndColor);
        SymphonyHelper.addEffect(5, c.getString(R.string.symphony_SymphonyEffect5), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(6, c.getString(R.string.symphony_SymphonyEffect6), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(7, c.getString(R.string.symphony_SymphonyEffect7), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(8, c.getString(R.string.symphony_SymphonyEffect8), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(9, c.getString(R.string.symphony_SymphonyEffect9), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(10, c.getString(R.string.symphony_SymphonyEffect10), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(11, c.getString(R.string.symphony_SymphonyEffect11), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(12, c.getString(R.string.symphony_SymphonyEffect12), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(13, c.getString(R.string.symphony_SymphonyEffect13), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(14, c.getString(R.string.symphony_SymphonyEffect14), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(15, c.getString(R.string.symphony_SymphonyEffect15), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(16, c.getString(R.string.symphony_SymphonyEffect16), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(17, c.getString(R.string.symphony_SymphonyEffect17), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(18, c.getString(R.string.symphony_SymphonyEffect18), SymphonyEffect.SymphonyEffectUIType.UIType_ForegroundColor_BackgroundColor);
        SymphonyHelper.addEffect(19, c.getString(R.string.symphony_SymphonyEffect19), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(20, c.getString(R.string.symphony_SymphonyEffect20), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(21, c.getString(R.string.symphony_SymphonyEffect21), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(22, c.getString(R.string.symphony_SymphonyEffect22), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(23, c.getString(R.string.symphony_SymphonyEffect23), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(24, c.getString(R.string.symphony_SymphonyEffect24), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(25, c.getString(R.string.symphony_SymphonyEffect25), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(26, c.getString(R.string.symphony_SymphonyEffect26), SymphonyEffect.SymphonyEffectUIType.UIType_FirstColor_SecondColor);
        SymphonyHelper.addEffect(27, c.getString(R.string.symphony_SymphonyEffect27), SymphonyEffect.SymphonyEffectUIType.UIType_Only_BackgroundColor);
        SymphonyHelper.addEffect(28, c.getString(R.string.symphony_SymphonyEffect28), SymphonyEffect.SymphonyEffectUIType.UIType_Only_BackgroundColor);
        SymphonyHelper.addEffect(29, c.getString(R.string.symphony_SymphonyEffect29), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(30, c.getString(R.string.symphony_SymphonyEffect30), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(31, c.getString(R.string.symphony_SymphonyEffect31), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(32, c.getString(R.string.symphony_SymphonyEffect32), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(33, c.getString(R.string.symphony_SymphonyEffect33), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(34, c.getString(R.string.symphony_SymphonyEffect34), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(35, c.getString(R.string.symphony_SymphonyEffect35), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(36, c.getString(R.string.symphony_SymphonyEffect36), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(37, c.getString(R.string.symphony_SymphonyEffect37), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(38, c.getString(R.string.symphony_SymphonyEffect38), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(39, c.getString(R.string.symphony_SymphonyEffect39), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(40, c.getString(R.string.symphony_SymphonyEffect40), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(41, c.getString(R.string.symphony_SymphonyEffect41), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(42, c.getString(R.string.symphony_SymphonyEffect42), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(43, c.getString(R.string.symphony_SymphonyEffect43), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
        SymphonyHelper.addEffect(44, c.getString(R.string.symphony_SymphonyEffect44), SymphonyEffect.SymphonyEffectUIType.IType_NoColor);
    }

    /**
     * Searches linearly through a freshly built list of 300 items and returns the item whose value
     * equals id. It returns null for any id below 100 or above 399.
     */
    public static ListValueItem getBuildItem(int id, Context context)
    {
        ArrayList<ListValueItem> items;
        items = getBuildItems(context);
        for(ListValueItem item : items)
        {
            if(item.value == id)
                return item;
        }
        return null;
    }

    /**
     * Follows the same steps as loadSymphony but takes no context. It returns null for an unknown
     * id, else the master scene with its stored items attached.
     */
    public static Scene loadSymphonyById(String id)
    {
        Scene scene;
        CustomSymphonyModeDao dao = CustomSymphonyModeDao.getInstance();

        CustomSymphonyModeItemDao itemDao = CustomSymphonyModeItemDao.getInstance();
        scene = dao.findByUniId(id);
        if(scene == null)
            return null;

        scene.setDevices(itemDao.findByMasterId(scene.getId()));


        return scene;

    }
    /**
     * Looks up the string resources named symphony_SymphonyBuild_1 to symphony_SymphonyBuild_300
     * by name. Each must exist, since getIdentifier returns 0 for a missing name and getString
     * then throws. For i = 5, the item is labelled "5. " followed by that string and has value
     * 104.
     */
    public static  ArrayList<ListValueItem> getBuildItems(Context context) {
        ArrayList<ListValueItem> items = new ArrayList<>();
        for(int i = 1; i <= 300;i++)
        {
            int stringId = 0;
           String resName = "symphony_SymphonyBuild_"+String.valueOf(i);
           stringId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
           String name = String.valueOf(i)+". " + context.getString(stringId);
           // build item values start at 100
           ListValueItem item = new ListValueItem(99+i, name);
           items.add(item);

        }
       return items;
    }

    /**
     * Loads all master scenes that getAllByNew returns for bloop, then fills each one with its
     * items, running one item query per scene.
     */
    public static ArrayList<Scene> loadSymphonies(boolean bloop)
    {

        CustomSymphonyModeDao dao = CustomSymphonyModeDao.getInstance();

        CustomSymphonyModeItemDao itemDao = CustomSymphonyModeItemDao.getInstance();

        ArrayList<Scene> scenes =  dao.getAllByNew(bloop);


        for (Scene scene :
                scenes) {
            scene.setDevices(itemDao.findByMasterId(scene.getId()));
        }

        return scenes;
    }

    /**
     * Returns six IC types for every version, plus WS2801 and LB1914 as ids 7 and 8 when version
     * is above 1. Version 1 therefore gives six entries and version 2 gives eight.
     */
    public static ArrayList<SymphonyICTypeItem> getBasicIcTypes(int version){
        ArrayList<SymphonyICTypeItem> items = new ArrayList<>();
        items.add(new SymphonyICTypeItem(1,"UCS1903",40,10,10, 40,480));
        items.add(new SymphonyICTypeItem(2,"SM16703",18,6,0, 18,1600));
        items.add(new SymphonyICTypeItem(3,"WS2811",40,10,10, 40,1000));
        items.add(new SymphonyICTypeItem(4,"WS2812B",14,12,6,18,1000));
        items.add(new SymphonyICTypeItem(5,"SK6812",12,12,6,900,1600));
        items.add(new SymphonyICTypeItem(6,"INK1003",12,12,6,900,1600));

        if(version >1)
        {
            items.add(new SymphonyICTypeItem(7,"WS2801", 12,12,6, 900,1600));
            items.add(new SymphonyICTypeItem(8,"LB1914", 12,12,6,900,1600));
        }

        return  items;
    }


    /**
     * Returns ten IC types for any version, and version 2 or higher adds UCS2904B as id 11. From
     * id 8 on, these ids name different types than in getBasicIcTypes, so an id only has meaning
     * against the list it came from.
     */
    public static ArrayList<SymphonyICTypeItem> getFullIcTypes(int version){
        ArrayList<SymphonyICTypeItem> items = new ArrayList<>();
        items.add(new SymphonyICTypeItem(1,"UCS1903",40,10,10, 40,480));
        items.add(new SymphonyICTypeItem(2,"SM16703",18,6,0, 18,1600));
        items.add(new SymphonyICTypeItem(3,"WS2811",40,10,10, 40,1000));
        items.add(new SymphonyICTypeItem(4,"WS2812B",14,12,6,18,1000));
        items.add(new SymphonyICTypeItem(5,"SK6812",12,12,6,900,1600));
        items.add(new SymphonyICTypeItem(6,"INK1003",12,12,6,900,1600));
            items.add(new SymphonyICTypeItem(7,"WS2801", 12,12,6, 900,1600));
            items.add(new SymphonyICTypeItem(8,"WS2815", 12,12,6,900,1600));
            items.add(new SymphonyICTypeItem(9,"APA102", 12,12,6, 900,1600));
            items.add(new SymphonyICTypeItem(10,"TM1914", 12,12,6,900,1600));

        if(version >1)
        items.add(new SymphonyICTypeItem(11,"UCS2904B", 12,12,6,900,1600));

        return  items;
    }
    /**
     * reverse selects a fixed list of seven entries. Otherwise nine entries are always present,
     * JY1903 is added from icVersion 2 and CF1903B from icVersion 3. WS2812B is id 1 in both
     * branches, but other ids differ: UCS1903, for example, is 3 with reverse and 5 without.
     */
    public static ArrayList<SymphonyICTypeItem> getModeIcTypes(boolean reverse, int icVersion){
        ArrayList<SymphonyICTypeItem> items = new ArrayList<>();
        if(reverse) {
            items.add(new SymphonyICTypeItem(1, "WS2812B", 14, 12, 6, 18, 1000));
            items.add(new SymphonyICTypeItem(2, "WS2811", 40, 10, 10, 40, 1000));
            items.add(new SymphonyICTypeItem(3, "UCS1903", 40, 10, 10, 40, 480));
            items.add(new SymphonyICTypeItem(4, "SK6812", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(5, "SK6812RGBW", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(6, "INK1003", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(7, "UCS2904B", 12, 12, 6, 900, 1600));
        }
        else
        {
            items.add(new SymphonyICTypeItem(1, "WS2812B", 14, 12, 6, 18, 1000));
            items.add(new SymphonyICTypeItem(2, "SM16703", 18, 6, 0, 18, 1600));
            items.add(new SymphonyICTypeItem(3, "SM16704", 18, 6, 0, 18, 1600));
            items.add(new SymphonyICTypeItem(4, "WS2811", 40, 10, 10, 40, 1000));
            items.add(new SymphonyICTypeItem(5, "UCS1903", 40, 10, 10, 40, 480));
            items.add(new SymphonyICTypeItem(6, "SK6812", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(7, "SK6812RGBW", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(8, "INK1003", 12, 12, 6, 900, 1600));
            items.add(new SymphonyICTypeItem(9, "UCS2904B", 12, 12, 6, 900, 1600));
            if(icVersion>=2)
                items.add(new SymphonyICTypeItem(10, "JY1903", 12, 12, 6, 900, 1600));

            // device function type of this build is "wifi"
            if("wifi".equals("blev2")
                    && icVersion >= 3)
                items.add(new SymphonyICTypeItem(11, "WS2812E", 12, 12, 6, 900, 1600));

            // This literal comparison holds, so CF1903B with id 12 is added whenever icVersion is
            // at least 3. With icVersion 3, the non-reverse list therefore has eleven entries.
            if("wifi".equals("wifi")
                    && icVersion >= 3)
                items.add(new SymphonyICTypeItem(12, "CF1903B", 12, 12, 6, 900, 1600));


        }

        return items;

    }
    /**
     * Builds the effect map on first use. Returns null for any id outside 1 to 44.
     */
    public static SymphonyEffect getEffect(int id)
    {
        if(effects == null)
            initEffects();
        return SymphonyHelper.effects.get(id);

    }

    /**
     * Copies the map's values into a new list sorted by ascending effectId, so callers can change
     * the list without touching the shared map.
     */
    public static ArrayList<SymphonyEffect> getEffects()
    {
        if(effects == null)
            initEffects();
        ArrayList<SymphonyEffect> effectArrayList = new ArrayList<>(SymphonyHelper.effects.values()) ;

        Collections.sort(effectArrayList, (ef1, ef2) -> SymphonyHelper.compareById(ef1, ef2));

        return effectArrayList;
    }

    /**
     * Plain subtraction orders these ids correctly because they are small positive values, far
     * from int overflow.
     */
    private static int compareById( SymphonyEffect ef1, SymphonyEffect ef2)
     {
        return ef1.effectId - ef2.effectId;
    }



    /**
     * Saves the master first, then deletes the scene's stored items and writes its current device
     * list. Deleting before saveAll replaces the whole stored item set, so devices removed from
     * the scene do not remain in the table.
     */
    public static void saveSymphony(Scene scene, Context c)
    {

        CustomSymphonyModeDao dao = CustomSymphonyModeDao.getInstance();

        dao.save(scene);

        CustomSymphonyModeItemDao localDao = CustomSymphonyModeItemDao.getInstance();
        localDao.deleteByMasterId(scene.getId());
        localDao.saveAll(scene.getDevices());

    }


}
