/*
 * Helpers that turn plain values from the Unity side into resource storage types.
 */
package com.garbelix.wrapper.sdk.module.operations;

import com.garbelix.resourcestorage.OPSImageSizeType;
import com.garbelix.resourcestorage.OPSResourceTask;
import com.garbelix.wrapper.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ResourceStorageHelper {

  private static final String TAG = "ResourceStorageHelper";

  /**
   * Codes 0 to 3 map to original, small, medium and large. Any other code, such as 4 or -1,
   * returns null, so callers must handle null.
   */
  public static OPSImageSizeType getOPSImageSizeType(int type) {
    LogUtils.d(TAG, "getOPSImageSizeType :" + type);
    switch (type) {
      case 0:
        return OPSImageSizeType.OPSImageSizeOriginal;
      case 1:
        return OPSImageSizeType.OPSImageSizeSmall;
      case 2:
        return OPSImageSizeType.OPSImageSizeMedium;
      case 3:
        return OPSImageSizeType.OPSImageSizeLarge;
    }
    return null;
  }

  /**
   * The result follows the order of the ID array, not the order of the tasks. For IDs ["b","a"]
   * and tasks [a,b], the result is [b,a]. A repeated ID adds its task again, and elements that are
   * not OPSResourceTask are skipped. A null ID string gives an empty list. Bad JSON, a null task
   * list or a task with a null id throws, and the catch then discards any partial result and
   * returns an empty list.
   */
  public static ArrayList getSelectedResourceTask(
    String jsonIDArrayString,
    ArrayList allResourceTask
  ) {
    if (jsonIDArrayString == null) {
      return new ArrayList<>();
    }
    try {
      ArrayList selectedResourceTask = new ArrayList<>();
      JSONArray jsonIDArray = new JSONArray(jsonIDArrayString);
      int jsonIDArrayLength = jsonIDArray.length();
      String[] idArray = new String[jsonIDArrayLength];
      for (int i = 0; i < jsonIDArray.length(); i++) {
        String id = jsonIDArray.getString(i);
        idArray[i] = id;
      }
      for (int i = 0; i < jsonIDArrayLength; i++) {
        for (Object obj : allResourceTask) {
          if (obj instanceof OPSResourceTask) {
            OPSResourceTask task = (OPSResourceTask) obj;
            if (task.getId().equals(idArray[i])) {
              selectedResourceTask.add(task);
            }
          }
        }
      }
      return selectedResourceTask;
    } catch (Exception e) {
      return new ArrayList<>();
    }
  }
}
