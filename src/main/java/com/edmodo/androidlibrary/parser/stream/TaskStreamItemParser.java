/*
 * Builds a Task from a task JSON object. It reads the id, title, UTC due date, class, type,
 * description and status, and it also passes the same whole JSON string to MessageMetaDataParser
 * for the message metadata. Only the id is required directly here, and the class may come back
 * null.
 */
package com.edmodo.androidlibrary.parser.stream;

import com.edmodo.androidlibrary.datastructure.stream.Task;
import com.edmodo.androidlibrary.datastructure.stream.TaskClass;
import com.edmodo.androidlibrary.parser.Parser;
import com.edmodo.app.util.DateUtil;
import com.edmodo.androidlibrary.util.JsonUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskStreamItemParser implements Parser<Task> {

    @Override
    public Task parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        long itemID = object.getLong("id");
        String title = JsonUtil.getString(object, "title");
        Date dueDate = DateUtil.getDateFromUTCString(JsonUtil.getString(object, "due_date"));
        String jsonTaskClass = JsonUtil.getString(object, "class");
        // A null or empty class string makes TaskClassParser return null, so the Task can carry no
        // class.
        TaskClass taskClass = new TaskClassParser().parse(jsonTaskClass);
        JSONArray tags = JsonUtil.getJSONArray(object, "tags");
        // The type defaults to "task" and is replaced by the first tag only when tags exist and
        // are non-empty. For example, tags ["homework", "math"] give "homework", while a missing
        // or empty tags array keeps "task".
        String taskType = "task";
        if (tags != null && tags.length() > 0) {
            taskType = tags.getString(0);
        }
        String description = JsonUtil.getString(object, "description");
        String status = JsonUtil.getString(object, "status");

        // The original json string is parsed a second time here for metadata, so metadata fields
        // are read from the task object itself.
        Task taskStreamItem = new Task(itemID, title, dueDate, new MessageMetaDataParser().parse(json),
                                       taskClass, taskType, description, status);
        return taskStreamItem;
    }
}
