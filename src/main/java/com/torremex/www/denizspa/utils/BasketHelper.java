/*
 * Adds an item to the basket stored under the "Basket" key in the app database, as a JSON object
 * holding a BasketItems array. addToBasket reads the stored basket asynchronously. Inside the read
 * callback it looks for entries identical to the new item. A match has the same ids, weight,
 * instructions, recipient and reservation time, and for items with options the same option ids in
 * the same order. Each matching entry is removed and its quantity and total price are folded into
 * the new item. The whole basket is then written back, and the caller's DataBaseAble receives the
 * write callback.
 */
package com.torremex.www.denizspa.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torremex.www.denizspa.database.ApiHelper;
import com.torremex.www.denizspa.database.DataBaseAble;
import com.torremex.www.denizspa.items.ItemOption;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketHelper {

    /**
     * Adds the old entry's totals onto newObj and returns it. For example, an old entry with
     * quantity 2 and price 20 plus a new one with quantity 1 and price 10 gives quantity 3 and
     * price 30. If a field is missing, the exception is logged and newObj comes back with whatever
     * was already updated.
     */
    private static JSONObject EditQuantityAndPrice(JSONObject newObj, JSONObject oldObj) {
        try {
            double totalPrice = oldObj.getDouble("ItemTotalPrice") + newObj.getDouble("ItemTotalPrice");
            int totalQnt = oldObj.getInt("ItemQuantity") + newObj.getInt("ItemQuantity");

            newObj.put("ItemTotalPrice", totalPrice);
            newObj.put("ItemQuantity", totalQnt);


        } catch (JSONException ex) {
            Log.e("JSONException", ex.getMessage());
        }
        return newObj;
    }

    /**
     * Compares option ids position by position, so the same options in a different order count as
     * unequal. Two empty lists also return false, because the loop never sets returnedValue, so
     * items whose option lists are empty are never merged.
     */
    private static boolean isOptionsListsEquals(List<ItemOption> oldList, List<ItemOption> newList) {
        boolean returnedValue = false;
        if (oldList == null || newList == null) {
            return false;
        }
        if (oldList.size() != newList.size()) {
            return false;
        }

        for (int i = 0; i < newList.size(); i++) {
            int id = oldList.get(i).getOptionId();
            if (id != newList.get(i).getOptionId()) {
                return false;
            }
            returnedValue = true;
        }


        return returnedValue;
    }

    /**
     * Builds a new array without index pos rather than editing in place. A pos outside the array
     * simply copies every element.
     */
    public static JSONArray RemoveJSONArray(JSONArray jsonArr, int pos) {

        JSONArray result = new JSONArray();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                if (i != pos)
                    result.put(jsonArr.get(i));
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
        return result;
    }

    /**
     * Returns at once. All work happens in the GetApp callback, and the caller learns of the
     * result only through dataBaseAble when SetApp completes.
     */
    public static void addToBasket(JSONObject item, DataBaseAble dataBaseAble, Context context, int status) {
        JSONObject base = new JSONObject();
        ApiHelper apiHelper = new ApiHelper(context);

        GlobalConstants.db.GetApp("Basket", 0, new DataBaseAble() {
            @Override
            public void GetApp_db(String key, String definition, int status) {

                // newItem starts as the caller's item and is replaced by the merged object after
                // each match, so several matches keep adding up.
                JSONObject newItem = item;
                if (definition != null) {
                    try {

                        JSONObject json = new JSONObject(definition);

                        // A stored basket without BasketItems throws here. The exception is
                        // logged, nothing is written and dataBaseAble is never called.
                        JSONArray items = json.getJSONArray("BasketItems");

                        // Merge with an existing identical basket entry, if any
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject currItem = items.getJSONObject(i);

                            // Every key listed here must be present on both objects. A missing key
                            // throws and abandons the whole add.
                            if (currItem.getInt("ItemId") == newItem.getInt("ItemId") &&
                                    currItem.getInt("ItemPriceId") == newItem.getInt("ItemPriceId") &&
                                    currItem.getInt("ItemWeight") == newItem.getInt("ItemWeight") &&
                                    currItem.getString("ItemInstructions").equals(newItem.getString("ItemInstructions")) &&
                                    currItem.getBoolean("ForSelf") == newItem.getBoolean("ForSelf") &&
                                    currItem.getString("GiftedMobileNumber").equals(newItem.getString("GiftedMobileNumber")) &&
                                    currItem.getString("ReserveDateTime").equals(newItem.getString("ReserveDateTime"))) {
                                if (currItem.getBoolean("HasOptions")) {
                                    Type typeList = new TypeToken<List<ItemOption>>() {
                                    }.getType();
                                    // The option arrays go through Gson so that their ids can be
                                    // compared as ItemOption objects.
                                    List<ItemOption> oldList = (new Gson()).fromJson("" + currItem.getJSONArray("itemOptions"), typeList);
                                    List<ItemOption> newList = (new Gson()).fromJson("" + newItem.getJSONArray("itemOptions"), typeList);
                                    if (isOptionsListsEquals(oldList, newList)) {
                                        Log.e("Options", "Equals");
                                        newItem = EditQuantityAndPrice(newItem, currItem);
                                        // The matched entry is dropped, because the merged newItem
                                        // is appended in its place after the loop.
                                        items = RemoveJSONArray(items, i);
                                    }
                                } else {
                                    Log.e("NoOptions", "NoOptions");
                                    newItem = EditQuantityAndPrice(newItem, currItem);

                                    items = RemoveJSONArray(items, i);

                                }
                            }
                        }

                        // The merged or new item always goes at the end, so a merged entry moves
                        // to the end of the basket.
                        items.put(newItem);

                        base.put("BasketItems", items);
                        // The new base object replaces the stored basket as a whole, with only the
                        // BasketItems key.
                        GlobalConstants.db.SetApp("Basket", base.toString(), status, dataBaseAble, apiHelper.App, apiHelper.Cache);

                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());

                    }
                } else {
                    try {
                        // With no stored basket, the first basket holds just this item.
                        JSONArray items = new JSONArray();
                        items.put(item);
                        base.put("BasketItems", items);
                        GlobalConstants.db.SetApp("Basket", base.toString(), status, dataBaseAble, apiHelper.App, apiHelper.Cache);
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }
                }


            }

            @Override
            public void SetApp_db(String key, int status) {

            }

            @Override
            public void GetCache_db(String key, String definition, int status) {

            }

            @Override
            public void SetCache_db(String key, int status) {

            }
        }, apiHelper.App, apiHelper.Cache);
    }
}
