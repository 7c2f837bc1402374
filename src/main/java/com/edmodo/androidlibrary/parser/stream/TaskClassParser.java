/*
 * Parses a task's class object into a TaskClass holding a class name and hex colour. It returns
 * null for null or empty input instead of throwing, so TaskStreamItemParser can pass a missing
 * class field straight in.
 */
package com.edmodo.androidlibrary.parser.stream;

import android.text.TextUtils;

import com.edmodo.androidlibrary.datastructure.stream.TaskClass;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.androidlibrary.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskClassParser implements Parser<TaskClass> {

    @Override
    public TaskClass parse(String json) throws JSONException {
        TaskClass taskClass = null;
        if (!TextUtils.isEmpty(json)) {
            JSONObject object = new JSONObject(json);
            String className = JsonUtil.getString(object, "class_name");
            String hexColor = JsonUtil.getString(object, "hex_color");
            taskClass = new TaskClass(className, hexColor);
        }
        return taskClass;
    }
}
