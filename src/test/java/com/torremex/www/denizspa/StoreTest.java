/*
 * Checks the app store behind GlobalConstants.db by recording every answer it gives to a
 * DataBaseAble listener. Two gets and two sets of the Basket key are issued one after another. The
 * answers are expected in call order, each with its own call's request code. A read before any
 * write gives null, and the last read gives the second value written.
 */
package com.torremex.www.denizspa;

import static org.junit.Assert.assertEquals;

import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.utils.GlobalConstants;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The key-value store the basket and the launch counter live in.
 */
public class StoreTest extends AppTestBase {

    /**
     * Holds the answers as text, "get key=value #code" or "set key #code", in the order they
     * arrive.
     */
    private final List<String> answers = new ArrayList<>();

    private final DataBaseAble recorder = new DataBaseAble() {
        @Override
        public void GetApp_db(String key, String result, int code) {
            answers.add("get " + key + "=" + result + " #" + code);
        }

        @Override
        public void SetApp_db(String key, int code) {
            answers.add("set " + key + " #" + code);
        }

        // Cache answers are not recorded, so only the App store calls count toward the four that
        // are awaited.
        @Override
        public void SetCache_db(String key, int code) {
        }

        @Override
        public void GetCache_db(String key, String result, int code) {
        }
    };

    @Test
    public void writesAreReadBackWithEachCallsRequestCode() throws Exception {
        ApiHelper helper = new ApiHelper(app);
        GlobalConstants.db.GetApp("Basket", 3, recorder, helper.App, helper.Cache);
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[]}", 7, recorder, helper.App, helper.Cache);
        GlobalConstants.db.SetApp("Basket", "{\"BasketItems\":[1]}", 8, recorder, helper.App, helper.Cache);
        GlobalConstants.db.GetApp("Basket", 9, recorder, helper.App, helper.Cache);
        waitFor("four answers", () -> answers.size() == 4);
        assertEquals("get Basket=null #3", answers.get(0));
        assertEquals("set Basket #7", answers.get(1));
        assertEquals("set Basket #8", answers.get(2));
        assertEquals("get Basket={\"BasketItems\":[1]} #9", answers.get(3));
    }
}
